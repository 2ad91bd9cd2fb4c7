/*
 * Suspends and returns the rating summary for the given id from the repo.
 */
package ir.zalbebex.tv.ui.detail

import ir.zalbebex.shared.data.RatingSummary

internal suspend fun DetailActivity.fetchRatings(id: String): RatingSummary = repo.ratings(id)
