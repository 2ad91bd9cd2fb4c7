package ir.zalbebex.shared.core

import android.util.Log
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * کلاینت HTTP کوچک مبتنی بر [HttpURLConnection] (بدون وابستگی خارجی).
 * [get]/[post]/[put]/[delete] بخش «data» پاسخ را (و در نبود آن کل پاسخ را) برمی‌گردانند و
 * متد [raw] سطح پایین، کد و بدنهٔ خام را می‌دهد.
 * پاسخ خطای HTTP با [HttpFailure] گزارش می‌شود.
 *
 * همه در Dispatchers.IO اجرا می‌شوند. User-Agent و
 * آدرس ریشهٔ API از [AppInfo] خوانده می‌شوند (در Application اپ ست کنید).
 */
object Http {

    private const val TAG = "ZalbebexTvHttp"
    private const val CONNECT_TIMEOUT_MS = 12_000
    private const val READ_TIMEOUT_MS = 20_000

    private val userAgent: String
        get() = AppInfo.userAgent

    class HttpFailure(val code: Int, message: String) : IOException(message)

    // ----- سطح بالا -----

    suspend fun get(path: String, token: String? = null): JSONObject =
        request("GET", path, null, token)

    suspend fun post(path: String, body: JSONObject, token: String? = null): JSONObject =
        request("POST", path, body, token)

    suspend fun put(path: String, body: JSONObject, token: String? = null): JSONObject =
        request("PUT", path, body, token)

    suspend fun delete(path: String, token: String? = null): JSONObject =
        request("DELETE", path, null, token)

    /**
     * پاسخ‌هایی که «data» آن آرایه است؛ اگر «data» آرایه نباشد آرایهٔ خالی برمی‌گردد.
     */
    suspend fun getArray(path: String, token: String? = null): JSONArray =
        withContext(Dispatchers.IO) {
            val raw = raw("GET", path, null, token)
            /**
             * A body that is not a JSON object becomes an HttpFailure carrying the status code,
             * as in request().
             */
            val root = try {
                JSONObject(raw.body)
            } catch (e: Exception) {
                throw HttpFailure(raw.code, "پاسخِ نامعتبر از سرور")
            }
            if (raw.code !in 200..299) {
                val err = root.optJSONObject("error")
                // The message is only error.code, which is empty when the error object is absent.
                throw HttpFailure(raw.code, err?.optString("code").orEmpty())
            }
            root.optJSONArray("data") ?: JSONArray()
        }

    /** نتیجهٔ خام HTTP؛ بدنهٔ خطا را هم نگه می‌دارد. */
    data class Raw(val code: Int, val body: String)

    /** URL-encode سادهٔ مقدار پرس‌وجو. */
    fun enc(value: String): String = URLEncoder.encode(value, "UTF-8")

    // ----- داخلی -----

    private suspend fun request(method: String, path: String, body: JSONObject?, token: String?): JSONObject =
        withContext(Dispatchers.IO) {
            val raw = raw(method, path, body, token)
            /**
             * A body that is not a JSON object, including an empty one, becomes an HttpFailure
             * carrying the status code, even on 2xx.
             */
            val json = try {
                JSONObject(raw.body)
            } catch (e: Exception) {
                throw HttpFailure(raw.code, "پاسخِ نامعتبر از سرور")
            }
            if (raw.code !in 200..299) {
                val err = json.optJSONObject("error")
                val code = err?.optString("code").orEmpty()
                val msg = err?.optString("message").orEmpty()
                Log.w(TAG, "$method $path -> ${raw.code} $code")
                // The exception message is error.code, or error.message when the code is empty.
                throw HttpFailure(raw.code, code.ifEmpty { msg })
            }
            /**
             * An object under "data" is unwrapped. Otherwise the whole root object is returned.
             */
            json.optJSONObject("data") ?: json
        }

    /**
     * This is a blocking call. The public wrappers move it onto Dispatchers.IO.
     */
    internal fun raw(method: String, path: String, body: JSONObject?, token: String?): Raw {
        // A path starting with "http" is used as a full URL. Any other path is appended to
        // apiBase, so it must begin with "/".
        val url = URL(if (path.startsWith("http")) path else "${AppInfo.apiBase}$path")
        val conn = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = method
            connectTimeout = CONNECT_TIMEOUT_MS
            readTimeout = READ_TIMEOUT_MS
            instanceFollowRedirects = true
            setRequestProperty("Accept", "application/json")
            setRequestProperty("User-Agent", userAgent)
            setRequestProperty("Accept-Language", "fa")
            if (token != null) setRequestProperty("Authorization", "Bearer $token")
        }
        try {
            if (body != null) {
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            } else if (method == "POST" || method == "PUT") {
                conn.doOutput = true
                conn.setFixedLengthStreamingMode(0)
            }
            val code = conn.responseCode
            // errorStream can be null for a non-2xx response. The body then reads as an empty
            // string.
            val stream = if (code in 200..299) conn.inputStream else conn.errorStream
            val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            return Raw(code, text)
        } finally {
            // This runs on success, on HTTP errors and on exceptions, so every connection is
            // released.
            conn.disconnect()
        }
    }
}
