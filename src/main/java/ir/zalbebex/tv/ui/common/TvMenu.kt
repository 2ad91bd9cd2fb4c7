package ir.zalbebex.tv.ui.common

import android.content.Context
import ir.zalbebex.shared.data.MenuEntry
import ir.zalbebex.tv.R
import ir.zalbebex.tv.core.TvConfig
import org.json.JSONArray
import org.json.JSONObject

/**
 * The panel-owned navigation menu.
 *
 * Entries are stored **as received** — label + icon name + action — and
 * resolved to a drawable at draw time. The stored copy keeps the last menu
 * across restarts.
 */
object TvMenu {

    private const val FILE = "zalbebex_tv_menu"
    private const val K_JSON = "items"

    /**
     * Volatile so a list written by store on one thread is seen by current on another. Two
     * concurrent first reads both load from disk, but they give the same result.
     */
    @Volatile
    private var cached: List<MenuEntry>? = null

    /**
     * The menu to render: the cached panel version, else the local fallback.
     * The result is kept in memory after the first read.
     */
    fun current(context: Context): List<MenuEntry> {
        // The fallback is cached too, so config changes to live or search are not picked up here
        // until store runs or the process restarts.
        cached?.let { return it }
        val stored = context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)
            .getString(K_JSON, null)
            ?.let { raw ->
                try {
                    decode(JSONArray(raw))
                } catch (e: Exception) {
                    // Unparseable JSON counts as no stored menu and leads to the fallback.
                    emptyList()
                }
            }
            .orEmpty()
        // Also falls back when every stored entry was filtered out by decode.
        return (stored.ifEmpty { fallback(context, TvConfig.current(context)) }).also { cached = it }
    }

    /**
     * Persists the panel's menu, trimmed to the configured maximum and then
     * completed by [merge], and updates the in-memory copy.
     */
    fun store(context: Context, items: List<MenuEntry>) {
        // An empty panel list is ignored, so the previous menu stays.
        if (items.isEmpty()) return
        // Trimming happens before merge, so the result can exceed menuMaxItems by up to four. For
        // example, a max of 6 and a panel of 10 gives 6 entries plus up to 4 added ones.
        val trimmed = merge(context, items.take(TvConfig.current(context).menuMaxItems))
        cached = trimmed
        context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)
            .edit().putString(K_JSON, encode(trimmed).toString()).apply()
    }

    private fun encode(items: List<MenuEntry>): JSONArray = JSONArray().also { arr ->
        items.forEach {
            arr.put(
                JSONObject()
                    .put("label", it.label)
                    .put("icon", it.icon)
                    .put("action", it.action),
            )
        }
    }

    /**
     * Appends the ai, store, search and account entries when the panel's
     * list lacks them, keeping the panel's order for the rest.
     */
    private fun merge(context: Context, panel: List<MenuEntry>): List<MenuEntry> {
        val out = ArrayList(panel)
        // Built from the trimmed list, so any of the four ensured actions cut by take are appended
        // again.
        val have = panel.map { it.action }.toHashSet()

        fun ensure(action: String, labelRes: Int, icon: String) {
            // search is added even when config disables it; only the fallback honours that flag.
            if (action !in have) out += MenuEntry(context.getString(labelRes), icon, action)
        }
        ensure("ai", R.string.menu_ai, "ai")
        ensure("store", R.string.menu_store, "store")
        ensure("search", R.string.menu_search, "search")
        ensure("account", R.string.menu_account, "account")
        return out
    }

    /** The bundled menu, with live and search depending on [config]. */
    fun fallback(context: Context, config: TvConfig): List<MenuEntry> = buildList {
        add(MenuEntry(context.getString(R.string.menu_home), "home", "home"))
        add(MenuEntry(context.getString(R.string.menu_movies), "movie", "type:MOVIE"))
        add(MenuEntry(context.getString(R.string.menu_series), "series", "type:SERIES"))
        add(MenuEntry(context.getString(R.string.menu_docs), "doc", "type:DOCUMENTARY"))
        add(MenuEntry(context.getString(R.string.menu_anim), "anim", "cat:animation"))
        add(MenuEntry(context.getString(R.string.menu_ai), "ai", "ai"))
        add(MenuEntry(context.getString(R.string.menu_store), "store", "store"))
        if (config.liveEnabled) add(MenuEntry(context.getString(R.string.menu_live), "live", "live"))
        if (config.searchEnabled) add(MenuEntry(context.getString(R.string.menu_search), "search", "search"))
        add(MenuEntry(context.getString(R.string.menu_account), "account", "account"))
    }

    /**
     * Reads stored entries. Entries without a label or action, or with an
     * action the TV does not know how to open, are skipped.
     */
    private fun decode(arr: JSONArray): List<MenuEntry> = buildList(arr.length()) {
        for (i in 0 until arr.length()) {
            val obj = arr.optJSONObject(i) ?: continue
            val label = obj.optString("label")
            val action = obj.optString("action")
            // This filter runs only on read. store saves entries unfiltered, so an unknown action
            // stays in memory until the next cold start drops it.
            if (label.isEmpty() || action.isEmpty() || !isKnownAction(action)) continue
            add(MenuEntry(label, obj.optString("icon"), action))
        }
    }

    /**
     * Any suffix after "type:" or "cat:" is accepted, including an empty one.
     */
    private fun isKnownAction(action: String): Boolean = when (action) {
        "home", "search", "store", "ai", "live", "account", "settings" -> true
        else -> action.startsWith("type:") || action.startsWith("cat:")
    }
}
