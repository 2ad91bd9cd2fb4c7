/*
 * Holds a title's watch position and reports how far through it playback is.
 */
package ir.zalbebex.shared.data

data class Progress(
    val card: TitleCard,
    val playableId: String?,
    val positionSeconds: Int,
    val durationSeconds: Int?,
    val episodeNumber: Int?,
) {
    /**
     * Zero when the duration is null or not positive; for example, 30 of 120 seconds gives 0.25,
     * and 150 of 120 is clamped to 1.
     */
    val fraction: Float
        get() = durationSeconds?.takeIf { it > 0 }?.let {
            (positionSeconds.toFloat() / it).coerceIn(0f, 1f)
        } ?: 0f
}
