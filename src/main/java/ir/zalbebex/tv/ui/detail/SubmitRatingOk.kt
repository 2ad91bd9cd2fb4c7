/*
 * Sends the score for id through the activity's repo and returns its Boolean result.
 */
package ir.zalbebex.tv.ui.detail

private class SubmitRatingOk(private val activity: DetailActivity, private val id: String, private val score: Int) {
    suspend operator fun invoke(): Boolean = activity.repo.rate(id, score)
}
