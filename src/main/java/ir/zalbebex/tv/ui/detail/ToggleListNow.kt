package ir.zalbebex.tv.ui.detail

/** asks the server for the opposite of the current watchlist state. */
private class ToggleListNow(private val activity: DetailActivity, private val id: String) {
    /**
     * inList is read when invoked, not when this object is built.
     */
    suspend operator fun invoke(): Boolean = activity.repo.toggleWatchlist(id, !activity.inList)
}
