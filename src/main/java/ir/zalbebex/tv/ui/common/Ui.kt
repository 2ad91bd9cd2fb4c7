@file:JvmName("UiKt")

package ir.zalbebex.tv.ui.common

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import ir.zalbebex.tv.R

/** Converts a dp value to pixels. */
fun Context.dp(value: Int): Int = Math.round(value * resources.displayMetrics.density)

/** Scale a card up when focused (TV focus indicator). */
fun View.focusZoom(scale: Float = 1.08f) {
    setOnFocusChangeListener { v, hasFocus ->
        v.animate()
            .scaleX(if (hasFocus) scale else 1f)
            .scaleY(if (hasFocus) scale else 1f)
            .setDuration(120)
            .start()
        // Raised elevation draws the zoomed card above its neighbours.
        v.elevation = if (hasFocus) 12f else 0f
    }
}

fun ImageView.loadArt(url: String?) {
    // Null or empty URLs show the placeholder without a request. The same drawable covers loading
    // and failure.
    if (url.isNullOrEmpty()) {
        setImageResource(R.drawable.poster_placeholder)
        return
    }
    val loader = Coil.imageLoader(context)
    loader.enqueue(
        ImageRequest.Builder(context).data(url).target(this)
            .placeholder(R.drawable.poster_placeholder)
            .error(R.drawable.poster_placeholder)
            .build()
    )
}

/** Parse a hex color defensively, falling back if invalid. */
fun safeColor(hex: String, fallback: Int): Int = try {
    Color.parseColor(hex)
} catch (e: Exception) {
    // Any parse failure, including a malformed hex string, yields the fallback.
    fallback
}

/**
 * Prepares a RecyclerView for D-pad navigation: the container itself is not focusable
 * and only takes focus after its children.
 */
fun RecyclerView.tuneForRemote() {
    clipToPadding = false
    itemAnimator = null
    setHasFixedSize(true)
    isFocusable = false
    descendantFocusability = android.view.ViewGroup.FOCUS_AFTER_DESCENDANTS
}

fun Activity.heroHeightPx(percent: Int): Int {
    val screenHeight = resources.displayMetrics.heightPixels
    // The percent is clamped to 30..90 and integer division truncates. On a 1080 px screen, 50
    // gives 540 and 95 gives 972.
    return ((screenHeight * percent.coerceIn(30, 90)) / 100)
}

fun View?.setHeightPx(px: Int) {
    val view = this ?: return
    val params = view.layoutParams ?: return
    // Skips reassigning layoutParams when the height is unchanged, which avoids a needless layout
    // pass. A null view or missing params does nothing.
    if (params.height == px) return
    params.height = px
    view.layoutParams = params
}
