/*
 * Holds a subscription's active flag, plan name, end time and days left.
 */
package ir.zalbebex.shared.data

data class SubscriptionState(
    val active: Boolean,
    val planName: String?,
    val endsAt: String?,
    val daysLeft: Int?,
)
