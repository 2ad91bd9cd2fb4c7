package ir.zalbebex.shared.core

/**
 * مرجع مرکزی مقادیر وابسته به هر پروژه (آدرس API و User-Agent).
 */
object AppInfo {

    private var _apiBase: String? = null
    private var _userAgent: String? = null

    /**
     * Reading this before init throws IllegalStateException, and so does any request built from
     * it.
     */
    val apiBase: String
        get() = _apiBase ?: error("AppInfo.init فراخوانی نشده — در Application اپ صدا بزن.")

    val userAgent: String
        get() = _userAgent ?: error("AppInfo.init فراخوانی نشده — در Application اپ صدا بزن.")

    /**
     * @param apiBase آدرس ریشهٔ API (اسلش‌های انتهایی حذف می‌شوند)
     * @param userAgent هدر User-Agent
     */
    fun init(apiBase: String, userAgent: String) {
        // Trailing slashes are dropped so that apiBase followed by a path starting with "/" gives
        // a single slash.
        this._apiBase = apiBase.trimEnd('/')
        this._userAgent = userAgent
    }
}
