/*
 * Describes one stream by its URL and quality; it counts as adaptive only when the format is
 * exactly "HLS" or "DASH", with case mattering.
 */
package ir.zalbebex.shared.data

data class Rendition(
    val id: String,
    val qualityLabel: String,
    val format: String,
    val url: String,
    val height: Int?,
    val bitrate: Int?,
) {
    val isAdaptive: Boolean get() = format == "HLS" || format == "DASH"
}
