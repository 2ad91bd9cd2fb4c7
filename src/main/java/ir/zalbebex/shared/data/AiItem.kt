/*
 * Maps one JSON object to an immutable media item, leaving absent optional fields null and a
 * missing title blank; playableOnTv is true only when a non-empty HLS URL is present.
 */
package ir.zalbebex.shared.data

import ir.zalbebex.shared.core.optStringOrNull
import org.json.JSONObject

data class AiItem(
    val id: String,
    val slug: String,
    val title: String,
    val categoryLabel: String?,
    val thumbnailUrl: String?,
    val hlsUrl: String?,
    val durationSeconds: Int?,
) {
    val playableOnTv: Boolean get() = !hlsUrl.isNullOrEmpty()

    companion object {
        // A zero, negative or missing durationSeconds becomes null, since optInt yields 0 when the
        // key is absent.
        fun from(j: JSONObject): AiItem = AiItem(
            id = j.optString("id"),
            slug = j.optString("slug"),
            title = j.optStringOrNull("title") ?: "",
            categoryLabel = j.optStringOrNull("categoryLabel"),
            thumbnailUrl = j.optStringOrNull("thumbnailUrl"),
            hlsUrl = j.optStringOrNull("hlsUrl"),
            durationSeconds = j.optInt("durationSeconds").takeIf { it > 0 },
        )
    }
}
