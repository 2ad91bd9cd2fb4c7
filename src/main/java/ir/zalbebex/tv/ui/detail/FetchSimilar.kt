/*
 * Loads cards by slug with a null first argument; any Throwable becomes an empty list, so callers
 * never see a failure.
 */
package ir.zalbebex.tv.ui.detail

import ir.zalbebex.shared.data.TitleCard

internal suspend fun DetailActivity.fetchSimilar(slug: String): List<TitleCard> =
    try { repo.browse(null, slug) } catch (_: Throwable) { emptyList() }
