/*
 * Suspends and returns the comments for the given id straight from the activity's repo.
 */
package ir.zalbebex.tv.ui.detail

import ir.zalbebex.shared.data.Comment

internal suspend fun DetailActivity.fetchComments(id: String): List<Comment> = repo.comments(id)
