/*
 * Turns store JSON into StoreItem values with nested StoreQuality variants, and builds a display
 * line from year, runtime and age rating. list calls from on each array object, then keeps only
 * items that have both a slug and a poster URL.
 */
package ir.zalbebex.shared.data

import ir.zalbebex.shared.core.optStringOrNull
import org.json.JSONArray
import org.json.JSONObject

/** A store item. Parsed from JSON. */
data class StoreItem(
    val id: String,
    val slug: String,
    val name: String,
    val overview: String?,
    val posterUrl: String?,
    val backdropUrl: String?,
    val releaseYear: Int?,
    val runtimeMinutes: Int?,
    val ageRatingCode: String?,
    val fromPriceToman: Int?,
    val qualities: List<StoreQuality>,
) {
    /** Year + runtime + age, each only when present, joined with "  ·  ".
     *  Empty if none of them are known. */
    fun metaLine(): String = buildList {
        // from stores only positive years, so a parsed item never shows a year of 0 here.
        releaseYear?.let { add(faDigits(it.toString())) }
        // A runtime of 0 or below is skipped; for example, 95 becomes faDigits("95") followed by
        // the unit suffix.
        runtimeMinutes?.takeIf { it > 0 }?.let { add("${faDigits(it.toString())} دقیقه") }
        ageRatingCode?.takeIf { it.isNotEmpty() }?.let { add(it) }
    }.joinToString("  ·  ")

    companion object {
        fun from(j: JSONObject): StoreItem {
            val quals = buildList {
                j.optJSONArray("qualities")?.let { arr ->
                    for (i in 0 until arr.length()) {
                        // Entries in the qualities array that are not objects are skipped rather
                        // than failing the parse.
                        val q = arr.optJSONObject(i) ?: continue
                        // A missing or zero amountToman becomes null, the same as the item-level
                        // price.
                        add(
                            StoreQuality(
                                id = q.optString("id"),
                                label = q.optString("label"),
                                sizeLabel = q.optStringOrNull("sizeLabel"),
                                amountToman = q.optInt("amountToman").takeIf { it > 0 },
                                info = q.optStringOrNull("info"),
                            ),
                        )
                    }
                }
            }
            // name falls back to nameEn when optStringOrNull gives null. optInt returns 0 when a
            // key is absent or unparsable, and takeIf turns that 0 into null.
            return StoreItem(
                id = j.optString("id"),
                slug = j.optString("slug"),
                name = j.optStringOrNull("name") ?: j.optString("nameEn"),
                overview = j.optStringOrNull("overview"),
                posterUrl = j.optStringOrNull("posterUrl"),
                backdropUrl = j.optStringOrNull("backdropUrl"),
                releaseYear = j.optInt("releaseYear").takeIf { it > 0 },
                runtimeMinutes = j.optInt("runtimeMinutes").takeIf { it > 0 },
                ageRatingCode = j.optStringOrNull("ageRatingCode"),
                fromPriceToman = j.optInt("fromPriceToman").takeIf { it > 0 },
                qualities = quals,
            )
        }

        fun list(arr: JSONArray?): List<StoreItem> = buildList {
            // A null array yields an empty list.
            if (arr == null) return@buildList
            for (i in 0 until arr.length()) {
                val item = from(arr.optJSONObject(i) ?: continue)
                // Callers can rely on every listed item having a non-empty slug and a poster URL.
                if (item.slug.isNotEmpty() && item.posterUrl != null) add(item)
            }
        }
    }
}
