package ir.zalbebex.shared.data

/**
 * Where to play, what tracks to offer, and an optional [gate] explaining why it
 * might not be playable yet.
 */
data class PlaybackPlan(
  val url: String,
  val format: String,
  val renditions: List<Rendition>,
  val audioTracks: List<AudioTrack>,
  val subtitleTracks: List<SubtitleTrack>,
  val durationSeconds: Int?,
  val gate: Gate?,
)
