/*
 * Reports whether the id is in the watchlist, exactly as the repo answers.
 */
package ir.zalbebex.tv.ui.detail

internal suspend fun DetailActivity.isListed(id: String): Boolean = repo.inWatchlist(id)
