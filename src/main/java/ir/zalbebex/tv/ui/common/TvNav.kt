/*
 * Turns a menu entry's action string into an Intent for one of the TV screens and starts it. The
 * caller passes the action of the screen already shown, so choosing that entry again does nothing.
 */
package ir.zalbebex.tv.ui.common

import android.app.Activity
import android.content.Intent
import ir.zalbebex.shared.core.Session
import ir.zalbebex.shared.data.MenuEntry
import ir.zalbebex.tv.ui.ai.AiActivity
import ir.zalbebex.tv.ui.browse.BrowseActivity
import ir.zalbebex.tv.ui.detail.DetailActivity
import ir.zalbebex.tv.ui.home.HomeActivity
import ir.zalbebex.tv.ui.pairing.PairingActivity
import ir.zalbebex.tv.ui.search.SearchActivity
import ir.zalbebex.tv.ui.settings.SettingsActivity
import ir.zalbebex.tv.ui.store.StoreActivity

/**
 * Routes a [MenuEntry] to the matching Activity.
 * Returns true if an action was handled, false if it should be ignored.
 */
object TvNav {

    fun open(activity: Activity, entry: MenuEntry, currentAction: String?): Boolean {
        val action = entry.action
        // An empty action means the entry does not navigate, so it reports false.
        if (action.isEmpty()) return false
        // Choosing the current screen's action again is ignored, so no duplicate Activity is
        // pushed.
        if (action == currentAction) return false
        val session = Session.get(activity)

        // Unknown actions leave through return false, so startActivity only runs with a built
        // Intent.
        val intent = when {
            // Home clears the activities above an existing HomeActivity and reuses it instead of
            // stacking a new copy.
            action == "home" ->
                Intent(activity, HomeActivity::class.java)
                    .apply { addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP) }
            action == "search" -> Intent(activity, SearchActivity::class.java)
            action == "store" -> Intent(activity, StoreActivity::class.java)
            action == "ai" -> Intent(activity, AiActivity::class.java)
            action == "settings" -> Intent(activity, SettingsActivity::class.java)
            action == "account" -> {
                if (session.isSignedIn()) Intent(activity, SettingsActivity::class.java)
                else Intent(activity, PairingActivity::class.java)
            }
            action == "live" -> BrowseActivity.intent(activity, "LIVE_EVENT", null, entry.label)
            // A prefixed action carries its payload, for example "type:movie" passes "movie" as
            // the second argument and "cat:" fills the third.
            action.startsWith("type:") ->
                BrowseActivity.intent(activity, action.removePrefix("type:"), null, entry.label)
            action.startsWith("cat:") ->
                BrowseActivity.intent(activity, null, action.removePrefix("cat:"), entry.label)
            else -> return false
        }
        activity.startActivity(intent)
        return true
    }

    /** Opens the detail screen for a title by id. */
    fun openTitle(activity: Activity, titleId: String, name: String) {
        activity.startActivity(DetailActivity.intent(activity, titleId, name))
    }
}
