package ir.zalbebex.shared.data

import ir.zalbebex.shared.core.optStringOrNull
import org.json.JSONObject

/** Poster / backdrop / thumbnail / logo image URLs. */
data class Artwork(
    val poster: String?,
    val backdrop: String?,
    val thumbnail: String?,
    val logo: String?,
) {
    /**
     * Rewrite a server-uploaded image URL to a width-bounded rendition.
     * External/already-sized URLs are returned untouched.
     */
    private fun sized(url: String?, width: Int): String? {
        if (url.isNullOrEmpty()) return null
        if (!url.contains("/uploads/")) return url
        // A URL that already has a query is left as is. For example, ".../uploads/a.jpg" at 320
        // becomes ".../uploads/a.jpg?w=320&v=1".
        if (url.contains("?")) return url
        return "$url?w=$width&v=1"
    }

    fun posterAt(width: Int = 320): String? = sized(poster ?: thumbnail, width)
    /**
     * Falls back from backdrop to poster to thumbnail, taking the first non-null.
     */
    fun wideAt(width: Int = 1280): String? = sized(backdrop ?: poster ?: thumbnail, width)
    /** Backdrop only — never falls back to the poster or thumbnail. */
    fun trueWideAt(width: Int = 1280): String? = sized(backdrop, width)

    companion object {
        fun from(images: JSONObject?): Artwork {
            // A null images object gives all-null artwork, so every accessor returns null.
            if (images == null) return Artwork(null, null, null, null)
            return Artwork(
                pick(images, "poster"),
                pick(images, "backdrop"),
                pick(images, "thumbnail"),
                pick(images, "logo")
            )
        }

        private fun pick(obj: JSONObject, key: String): String? {
            // A value may be a plain URL string or an object holding "url". Empty strings and
            // other types become null.
            val v = obj.opt(key) ?: return null
            return when (v) {
                is String -> v.ifEmpty { null }
                is JSONObject -> v.optStringOrNull("url")
                else -> null
            }
        }
    }
}
