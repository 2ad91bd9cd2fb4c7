/*
 * Loads the title detail for the activity's own titleId, so callers pass no id.
 */
package ir.zalbebex.tv.ui.detail

import ir.zalbebex.shared.data.TitleDetail

internal suspend fun DetailActivity.fetchDetail(): TitleDetail = repo.detail(titleId)
