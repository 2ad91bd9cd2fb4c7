package ir.zalbebex.shared.data

/** One audio / dubbing track. */
data class AudioTrack(
  val id: String,
  val languageCode: String,
  val label: String,
  val isDefault: Boolean,
)
