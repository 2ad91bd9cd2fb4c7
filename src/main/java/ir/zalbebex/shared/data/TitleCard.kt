/*
 * Turns catalog JSON into card values and formats a short summary line of year, runtime and age
 * rating. list walks an array, passes each object to from, and drops entries with no id or no
 * poster; from maps absent or non-positive numeric fields to null and a missing playable flag to
 * false.
 */
package ir.zalbebex.shared.data

import ir.zalbebex.shared.core.optStringOrNull
import org.json.JSONArray
import org.json.JSONObject

/**
 * Catalog card model parsed from JSON.
 */
data class TitleCard(
    val id: String,
    val slug: String,
    val type: String,
    val name: String,
    val shortDescription: String?,
    val releaseYear: Int?,
    val runtimeSeconds: Int?,
    val ageRatingCode: String?,
    val art: Artwork,
    val hasPlayable: Boolean,
) {
    val isSeries: Boolean get() = type == "SERIES"

    /**
     * Only present parts are joined with a spaced middle dot, so a card with a year and rating but
     * no runtime yields two parts and one separator.
     */
    fun metaLine(): String =
        buildList {
            releaseYear?.let { add(faDigits(it.toString())) }
            runtimeSeconds?.takeIf { it > 0 }?.let { add(runtimeLabel(it)) }
            ageRatingCode?.takeIf { it.isNotEmpty() }?.let { add(it) }
        }.joinToString("  \u00b7  ")

    companion object {
        fun from(j: JSONObject): TitleCard {
            val art = j.optJSONObject("images")
            val playable = j.optJSONObject("playableSummary")?.optBoolean("hasPlayable") ?: false
            // optInt gives 0 for missing keys, which takeIf turns into null for year and runtime.
            return TitleCard(
                id = j.optString("id"),
                slug = j.optString("slug"),
                type = j.optString("type"),
                name = j.optStringOrNull("name") ?: j.optString("originalTitle"),
                shortDescription = j.optStringOrNull("shortDescription"),
                releaseYear = j.optInt("releaseYear").takeIf { it > 0 },
                runtimeSeconds = j.optInt("runtimeSeconds").takeIf { it > 0 },
                ageRatingCode = j.optStringOrNull("ageRatingCode"),
                art = Artwork.from(art),
                hasPlayable = playable,
            )
        }
        fun list(arr: JSONArray?): List<TitleCard> {
            if (arr == null) return emptyList()
            val out = ArrayList<TitleCard>(arr.length())
            for (i in 0 until arr.length()) {
                // Entries that are not JSON objects are skipped.
                val o = arr.optJSONObject(i) ?: continue
                val card = from(o)
                // Skip titles with no id or no poster (can't be displayed).
                if (card.id.isEmpty() || card.art.posterAt() == null) continue
                out += card
            }
            return out
        }
    }
}
