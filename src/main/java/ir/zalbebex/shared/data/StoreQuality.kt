package ir.zalbebex.shared.data

/** One purchasable quality/size variant. */
data class StoreQuality(
    val id: String,
    val label: String,
    val sizeLabel: String?,
    val amountToman: Int?,
    val info: String?,
)
