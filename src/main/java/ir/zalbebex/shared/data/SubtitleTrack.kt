package ir.zalbebex.shared.data

/** A subtitle track. */
data class SubtitleTrack(
    val id: String,
    val languageCode: String,
    val label: String,
    val format: String,
    val url: String,
    val isDefault: Boolean,
    val isForced: Boolean,
)
