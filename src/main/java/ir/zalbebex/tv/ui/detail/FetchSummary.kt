/*
 * Makes the same repo.ratings call as fetchRatings and returns that rating summary for the id.
 */
package ir.zalbebex.tv.ui.detail

import ir.zalbebex.shared.data.RatingSummary

internal suspend fun DetailActivity.fetchSummary(id: String): RatingSummary = repo.ratings(id)
