/*
 * Bundles an average rating, a rating count and a nullable value named mine.
 */
package ir.zalbebex.shared.data

data class RatingSummary(val average: Double, val count: Int, val mine: Int?)
