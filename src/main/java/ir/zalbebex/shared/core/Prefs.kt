package ir.zalbebex.shared.core

import android.content.Context
import android.content.SharedPreferences

/**
 * تنظیمات پایدار پخش‌کننده (سرعت، صدا، حالت کادر) + تنظیم زیرنویس.
 * هدف: بازشدن مجدد پلیر با آخرین تنظیمات کاربر.
 */
class Prefs private constructor(private val prefs: SharedPreferences) {

    /** سرعت پخش: 0.25 تا 4.0 (پیش‌فرض 1.0) */
    var playbackSpeed: Float
        get() = prefs.getFloat(K_SPEED, 1.0f).coerceIn(0.25f, 4.0f)
        set(v) { prefs.edit().putFloat(K_SPEED, v.coerceIn(0.25f, 4.0f)).apply() }

    /** ضریب صدای کاربر: 0.0 (سکوت) تا 1.0 (پیش‌فرض). */
    var volume: Float
        get() = prefs.getFloat(K_VOLUME, 1.0f).coerceIn(0f, 1f)
        set(v) { prefs.edit().putFloat(K_VOLUME, v.coerceIn(0f, 1f)).apply() }

    /** حالت نمایش/کادر: 0=Fit(پیش‌فرض) 1=Zoom 2=Fill 3=Stretch */
    var aspectMode: Int
        get() = prefs.getInt(K_ASPECT, 0).coerceIn(0, 3)
        set(v) { prefs.edit().putInt(K_ASPECT, v).apply() }

    /** سایز متن زیرنویس: "small"|"medium"(پیش‌فرض)|"large"|"xlarge" */
    var subtitleSizeKey: String
        get() = prefs.getString(K_SUB_SIZE, SUB_MEDIUM) ?: SUB_MEDIUM
        set(v) { prefs.edit().putString(K_SUB_SIZE, v).apply() }

    /**
     * ضریب مقیاس متن زیرنویس.
     * اگر کاربر هنوز تنظیم نکرده باشد null برمی‌گرداند.
     */
    fun getSubtitleScale(): Float? {
        // Checking contains separates "never chosen" (null) from an explicit "medium".
        if (!prefs.contains(K_SUB_SIZE)) return null
        return when (subtitleSizeKey) {
            SUB_SMALL -> 0.90f
            SUB_LARGE -> 1.35f
            SUB_XLARGE -> 1.70f
            else -> 1.10f
        }
    }

    companion object {
        private const val FILE = "zalbebex_tv_prefs"
        private const val K_SPEED = "playback_speed"
        private const val K_VOLUME = "volume"
        private const val K_ASPECT = "aspect_mode"
        private const val K_SUB_SIZE = "subtitle_size"

        const val ASPECT_FIT = 0
        const val ASPECT_ZOOM = 1
        const val ASPECT_FILL = 2
        const val ASPECT_STRETCH = 3

        const val SUB_SMALL = "small"
        const val SUB_MEDIUM = "medium"
        const val SUB_LARGE = "large"
        const val SUB_XLARGE = "xlarge"

        @Volatile private var instance: Prefs? = null
        fun get(context: Context): Prefs = instance ?: synchronized(this) {
            instance ?: Prefs(context.applicationContext
                .getSharedPreferences(FILE, Context.MODE_PRIVATE)).also { instance = it }
        }
    }
}
