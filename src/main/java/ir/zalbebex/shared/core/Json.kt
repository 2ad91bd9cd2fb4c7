@file:JvmName("JsonKt")

package ir.zalbebex.shared.core

import org.json.JSONObject

/** خواندن رشتهٔ اختیاری بدون رشتهٔ "null". */
fun JSONObject.optStringOrNull(key: String): String? {
    // isNull is true for a missing key and for a JSON null. Empty strings and the literal "null"
    // also map to null.
    if (isNull(key)) return null
    val v = optString(key)
    return if (v.isEmpty() || v == "null") null else v
}
