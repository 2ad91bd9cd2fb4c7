/*
 * Loads seasons keyed by the detail's card id rather than a separately passed id.
 */
package ir.zalbebex.tv.ui.detail

import ir.zalbebex.shared.data.Season
import ir.zalbebex.shared.data.TitleDetail

internal suspend fun DetailActivity.fetchSeasons(detail: TitleDetail): List<Season> = repo.seasons(detail.card.id)
