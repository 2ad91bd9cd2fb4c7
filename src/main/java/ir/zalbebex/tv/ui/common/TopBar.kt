package ir.zalbebex.tv.ui.common

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import ir.zalbebex.shared.core.Session
import ir.zalbebex.shared.data.MenuEntry
import ir.zalbebex.tv.R
import ir.zalbebex.tv.databinding.ViewTopbarBinding

/**
 * The top navigation bar. Owns building the rows, their focus styling and
 * the fade, so every screen behaves identically.
 *
 * The bar listens to no key events; its rows handle focus and clicks.
 *
 * Holds no coroutine work; callers manage their own scope.
 */
class TopBar private constructor(
    private val activity: Activity,
    private val bar: LinearLayout,
    private val scroll: HorizontalScrollView,
    private val container: LinearLayout,
    private val currentAction: String,
) {

    /** Index of the row for the current screen. */
    private var activeIndex = 0
    private val rows = ArrayList<TextView>()

    /**
     * (Re)builds the navigation-bar rows from the current menu.
     */
    private fun render() {
        // The session is read once per render, so sign-in changes show only after refresh().
        val signedIn = Session.get(activity).isSignedIn()
        val name = Session.get(activity).profileName
        // Both are cleared together so rows[i] stays the i-th menu entry, which activeIndex relies
        // on.
        container.removeAllViews()
        rows.clear()

        val inflater = LayoutInflater.from(activity)
        TvMenu.current(activity).forEachIndexed { index, entry ->
            val row = inflater.inflate(R.layout.item_nav, container, false) as TextView
            // Signed in, the account entry shows the profile name when one is set.
            row.text = when {
                // The profile name is checked first. When signed out or the name is blank, the
                // account row uses the string resource instead of the panel's label.
                entry.action == "account" && signedIn && !name.isNullOrBlank() -> name
                entry.action == "account" -> activity.getString(R.string.menu_account)
                else -> entry.label
            }
            // The log-in glyph is shown only while signed out.
            row.setCompoundDrawablesRelativeWithIntrinsicBounds(
                if (entry.action == "account" && !signedIn) R.drawable.ic_login
                else iconOf(entry.icon, entry.action),
                0,
                0,
                0,
            )
            // If no entry matches currentAction, activeIndex keeps its earlier value. focus()
            // falls back to the first row when that index is out of range.
            row.isActivated = entry.action == currentAction
            if (row.isActivated) activeIndex = index

            row.setOnFocusChangeListener { view, hasFocus ->
                view.animate().scaleX(if (hasFocus) 1.06f else 1f).scaleY(if (hasFocus) 1.06f else 1f)
                    .setDuration(110).start()
                (view as TextView).setTextColor(
                    ContextCompat.getColor(activity, if (hasFocus) R.color.text else R.color.text_dim)
                )
                if (hasFocus) {
                    // Posted so the scroll runs after focus settles. It keeps about 120 dp of the
                    // preceding rows visible to the left of the focused one.
                    scroll.post { scroll.smoothScrollTo(view.left - activity.dp(120), 0) }
                }
            }
            row.setOnClickListener { TvNav.open(activity, entry, currentAction) }
            container.addView(row)
            rows += row
        }
    }

    /**
     * Rebuilds the rows from the current menu.
     */
    fun refresh() = render()

    /** Moves focus to the entry for the current screen. */
    fun focus() {
        (rows.getOrNull(activeIndex) ?: rows.firstOrNull())?.requestFocus()
    }

    fun hasFocus(): Boolean = bar.hasFocus()

    /** Fades the whole bar in or out, unless it holds focus. */
    fun setVisible(visible: Boolean) {
        // A focused bar keeps its opacity, so fading never hides the row the user is on.
        if (bar.hasFocus()) return
        // Only alpha changes; visibility is left as is.
        bar.animate().alpha(if (visible) 1f else 0f).setDuration(140).start()
    }

    /** Shows the bar at full opacity right away. */
    fun pin() {
        // A fade still running from setVisible() would otherwise end at its own alpha.
        bar.animate().cancel()
        bar.alpha = 1f
        // Also restores visibility in case the bar was hidden rather than faded.
        bar.visibility = View.VISIBLE
    }

    companion object {
        fun attach(activity: Activity, binding: ViewTopbarBinding, currentAction: String): TopBar {
            val topBar = TopBar(
                activity = activity,
                bar = binding.root,
                scroll = binding.navScroll,
                container = binding.nav,
                currentAction = currentAction,
            )
            // Rendered here so rows exist before any caller uses focus().
            topBar.render()
            return topBar
        }

        /**
         * Maps the entry's icon name, and for some entries its action, onto a
         * bundled drawable. Returns 0 (no icon) when nothing matches.
         */
        fun iconOf(name: String, action: String): Int = when {
            // The first match wins, and some branches also test the action. An entry named "movie"
            // with action "search" therefore gets the search icon.
            name == "search" || action == "search" -> R.drawable.ic_search
            name == "movie" || name == "movies" || name == "film" -> R.drawable.ic_movie
            name == "series" || name == "tv" -> R.drawable.ic_series
            name == "live" || action == "live" -> R.drawable.ic_live
            name == "doc" || name == "docs" -> R.drawable.ic_doc
            name == "anim" -> R.drawable.ic_anim
            name == "ai" || action == "ai" -> R.drawable.ic_ai
            name == "store" || action == "store" -> R.drawable.ic_store
            name == "settings" || name == "gear" -> R.drawable.ic_settings
            name == "account" || name == "user" || action == "account" -> R.drawable.ic_account
            name == "home" || action == "home" -> R.drawable.ic_home
            else -> 0
        }
    }
}
