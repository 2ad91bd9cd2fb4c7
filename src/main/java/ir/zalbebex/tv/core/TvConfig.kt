/*
 * Holds the TV app's remote settings and keeps one process-wide copy of them in memory, backed by
 * a JSON string in private SharedPreferences. current() answers right away from memory, then from
 * the stored JSON, then from constructor defaults. refresh() is the only path that calls the
 * network: it fetches /tv/config, stores the raw body, parses it and replaces the in-memory copy.
 * Callers can show current() at startup and call refresh() later from a coroutine. subtitleScale
 * maps "small" to 0.9 and "large" to 1.35, and any other value to 1.1; color() returns the given
 * fallback when the hex string does not parse.
 */
package ir.zalbebex.tv.core

import android.content.Context
import android.graphics.Color
import ir.zalbebex.shared.core.Http
import ir.zalbebex.shared.core.optStringOrNull
import org.json.JSONObject

/**
 * TV app settings fetched from /tv/config.
 * The last successful fetch is cached so the app still behaves on a cold start
 * without network.
 */
data class TvConfig(
    // Pairing
    val pairingEnabled: Boolean = true,
    val pairingVerificationUrl: String = "streaming.example/tv-login",
    val pairingCodeTtlSeconds: Int = 600,
    val pairingPollIntervalSeconds: Int = 5,
    // Playback
    val seekStepSeconds: Int = 10,
    val seekLongStepSeconds: Int = 60,
    val defaultQuality: String = "auto",
    val maxHeight: Int = 1080,
    val autoplayNextEpisode: Boolean = true,
    val autoplayCountdownSeconds: Int = 10,
    val subtitleDefaultLocale: String? = null,
    val audioDefaultLocale: String? = null,
    val subtitleSize: String = "large",
    val subtitleColor: String = "#FFFFFF",
    val subtitleBackgroundEnabled: Boolean = true,
    val resumeEnabled: Boolean = true,
    val resumeMinPositionSeconds: Int = 30,
    // Home
    val heroEnabled: Boolean = true,
    val heroFullBleed: Boolean = true,
    val heroRotateSeconds: Int = 8,
    val heroMaxItems: Int = 6,
    val menuExpandedByDefault: Boolean = false,
    val menuMaxItems: Int = 7,
    val maxRows: Int = 10,
    val maxItemsPerRow: Int = 20,
    val personalRowsEnabled: Boolean = true,
    // Features
    val backgroundColor: String = "#08090E",
    val accentColor: String = "#FE7101",
    val focusColor: String = "#FFFFFF",
    val logoUrl: String? = null,
    val searchEnabled: Boolean = true,
    val liveEnabled: Boolean = true,
    val prerollEnabled: Boolean = true,
    val noticeText: String? = null,
    // Intro, browse and subscription
    val introEnabled: Boolean = true,
    val introSiteUrl: String? = "streaming.example",
    val introDurationMs: Int = 2600,
    val heroHeightPercent: Int = 64,
    val browseHeroEnabled: Boolean = true,
    val browseHeroMaxItems: Int = 5,
    val subscribeUrl: String = "streaming.example/subscribe",
    val subscribeHint: String? = null,
    val minSupportedVersionCode: Int = 0,
) {
    /** Subtitle text scale for the configured subtitle size. */
    val subtitleScale: Float get() = when (subtitleSize) { "small" -> 0.9f; "large" -> 1.35f; else -> 1.1f }

    /** Parse a #RRGGBB colour, falling back to the given default on bad input. */
    fun color(hex: String, fallback: Int): Int =
        try { Color.parseColor(hex) } catch (e: Exception) { fallback }

    // The companion's state is shared by every caller in the process. The Context is used only to
    // reach application-level SharedPreferences, so any Context works.
    companion object {
        /**
         * Name of the private SharedPreferences file that holds the last fetched body.
         */
        private const val FILE = "zalbebex_tv_config"
        /**
         * Single key under which the whole /tv/config JSON body is stored as one string, rather
         * than one preference per field.
         */
        private const val K_JSON = "json"
        /**
         * Volatile so a value written by refresh() on a background thread is seen by current() on
         * any other thread. Updates are not locked, so two first calls at the same time may each
         * load from disk, and whichever writes last is kept.
         */
        @Volatile private var cached: TvConfig? = null

        /** Cached config if any, else built-in defaults — never blocks on the network. */
        fun current(context: Context): TvConfig = cached ?: run {
            // Reads the stored JSON only when nothing is cached yet, so the disk read happens once
            // per process unless refresh() sets the cache first.
            val raw = context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)
                .getString(K_JSON, null)
            // A missing key gives defaults, and so does stored text that is not valid JSON. Either
            // way the defaults are cached, so the bad value is not read again until the next
            // process start.
            val c = raw?.let { try { parse(JSONObject(it)) } catch (e: Exception) { TvConfig() } } ?: TvConfig()
            // Caching even the default object keeps later calls from touching SharedPreferences.
            cached = c
            c
        }

        /** Fetch the latest config, persist it, and return it. Falls back to the cache on any failure. */
        suspend fun refresh(context: Context): TvConfig {
            // Any failure, such as no network or an error thrown by Http.get, returns the cached
            // or stored config instead of throwing. A cold start offline therefore still gets the
            // last good settings.
            val body = try { Http.get("/tv/config") } catch (e: Exception) { return current(context) }
            return try {
                // The raw body is saved before it is parsed. apply() writes to disk in the
                // background, but later reads in this process see the new string at once.
                context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)
                    .edit().putString(K_JSON, body.toString()).apply()
                // Updating the cache here makes later current() calls return the fresh config with
                // no disk read.
                parse(body).also { cached = it }
            } catch (e: Exception) {
                // Reached if saving or parsing throws. In that case the cache is left as it was.
                current(context)
            }
        }

        /**
         * Each key falls back to the same literal as the constructor default, so the two lists
         * must be changed together. org.json's optInt turns the string "15" into 15, while true
         * falls back: {"seekStepSeconds":"15","maxHeight":true} gives 15 and 1080. introSiteUrl
         * and subscribeUrl turn null into a default; the other nullable fields stay null.
         */
        private fun parse(j: JSONObject) = TvConfig(
            pairingEnabled = j.optBoolean("pairingEnabled", true),
            pairingVerificationUrl = j.optString("pairingVerificationUrl", "streaming.example/tv-login"),
            pairingCodeTtlSeconds = j.optInt("pairingCodeTtlSeconds", 600),
            pairingPollIntervalSeconds = j.optInt("pairingPollIntervalSeconds", 5),
            seekStepSeconds = j.optInt("seekStepSeconds", 10),
            seekLongStepSeconds = j.optInt("seekLongStepSeconds", 60),
            defaultQuality = j.optString("defaultQuality", "auto"),
            maxHeight = j.optInt("maxHeight", 1080),
            autoplayNextEpisode = j.optBoolean("autoplayNextEpisode", true),
            autoplayCountdownSeconds = j.optInt("autoplayCountdownSeconds", 10),
            subtitleDefaultLocale = j.optStringOrNull("subtitleDefaultLocale"),
            audioDefaultLocale = j.optStringOrNull("audioDefaultLocale"),
            subtitleSize = j.optString("subtitleSize", "large"),
            subtitleColor = j.optString("subtitleColor", "#FFFFFF"),
            subtitleBackgroundEnabled = j.optBoolean("subtitleBackgroundEnabled", true),
            resumeEnabled = j.optBoolean("resumeEnabled", true),
            resumeMinPositionSeconds = j.optInt("resumeMinPositionSeconds", 30),
            heroEnabled = j.optBoolean("heroEnabled", true),
            heroFullBleed = j.optBoolean("heroFullBleed", true),
            heroRotateSeconds = j.optInt("heroRotateSeconds", 8),
            heroMaxItems = j.optInt("heroMaxItems", 6),
            menuExpandedByDefault = j.optBoolean("menuExpandedByDefault", false),
            menuMaxItems = j.optInt("menuMaxItems", 7),
            maxRows = j.optInt("maxRows", 10),
            maxItemsPerRow = j.optInt("maxItemsPerRow", 20),
            personalRowsEnabled = j.optBoolean("personalRowsEnabled", true),
            backgroundColor = j.optString("backgroundColor", "#08090E"),
            accentColor = j.optString("accentColor", "#FE7101"),
            focusColor = j.optString("focusColor", "#FFFFFF"),
            logoUrl = j.optStringOrNull("logoUrl"),
            searchEnabled = j.optBoolean("searchEnabled", true),
            liveEnabled = j.optBoolean("liveEnabled", true),
            prerollEnabled = j.optBoolean("prerollEnabled", true),
            noticeText = j.optStringOrNull("noticeText"),
            introEnabled = j.optBoolean("introEnabled", true),
            introSiteUrl = j.optStringOrNull("introSiteUrl") ?: "streaming.example",
            introDurationMs = j.optInt("introDurationMs", 2600),
            heroHeightPercent = j.optInt("heroHeightPercent", 64),
            browseHeroEnabled = j.optBoolean("browseHeroEnabled", true),
            browseHeroMaxItems = j.optInt("browseHeroMaxItems", 5),
            subscribeUrl = j.optStringOrNull("subscribeUrl") ?: "streaming.example/subscribe",
            subscribeHint = j.optStringOrNull("subscribeHint"),
            minSupportedVersionCode = j.optInt("minSupportedVersionCode", 0),
        )
    }
}
