/*
 * Posts the body for the id; the Boolean result comes directly from repo.postComment.
 */
package ir.zalbebex.tv.ui.detail

internal suspend fun DetailActivity.postComment(id: String, body: String): Boolean = repo.postComment(id, body)
