package ir.zalbebex.shared.data

/** An episode within a season. */
data class Episode(
  val id: String,
  val seasonId: String,
  val number: Int,
  val name: String,
  val shortDescription: String?,
  val runtimeSeconds: Int?,
  val art: Artwork,
  val playableId: String?,
)
