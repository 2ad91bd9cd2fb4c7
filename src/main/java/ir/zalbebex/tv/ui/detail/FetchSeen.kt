/*
 * Returns the repo's set of seen title ids unchanged, with no filtering.
 */
package ir.zalbebex.tv.ui.detail

internal suspend fun DetailActivity.fetchSeen(): Set<String> = repo.seenTitleIds()
