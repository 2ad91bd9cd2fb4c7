/*
 * Launches the manifest's launcher activity against the stub server and prints what the home
 * screen shows. It resolves the activity class through the package manager instead of naming one.
 * It then waits until the rows list has items and the state box is gone. It prints the top bar,
 * the notice if visible, the hero and every row's card titles. Finally it draws the window's decor
 * view into a bitmap and writes it out as a PNG.
 */
package ir.zalbebex.tv

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ir.zalbebex.tv.ui.common.CardAdapter
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication

/**
 * The app's start under Robolectric (kept out of the normal test run, see README): starts the
 * stub server, opens the manifest's launcher activity, prints the home screen and saves a
 * screenshot to target/home.png.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @Test fun start() {
        Stub.up()
        val app = RuntimeEnvironment.getApplication()
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // `single()` fails the run unless exactly one activity in this package answers the MAIN
        // and LAUNCHER intent.
        val name = app.packageManager.queryIntentActivities(main, 0).single().activityInfo.name
        @Suppress("UNCHECKED_CAST")
        val home = Robolectric.buildActivity(Class.forName(name) as Class<out Activity>, main).setup().visible().get()
        val rows = home.findViewById<RecyclerView>(R.id.rows)
        // Loading counts as over only when the rows adapter has items and the state box has gone
        // away.
        Stub.waitUntil { rows.adapter!!.itemCount > 0 && home.findViewById<View>(R.id.stateBox).visibility == View.GONE }
        Thread.sleep(1500); Stub.waitUntil { true }

        println("== ${home.getString(R.string.app_name)}: ${home.javaClass.simpleName} (API ${System.getProperty(Stub.PROP)})")
        val nav = home.findViewById<ViewGroup>(R.id.nav)
        // Each top-bar child is read as a `TextView`; an activated entry gets a leading `*` before
        // its label.
        println("Top bar: " + (0 until nav.childCount).joinToString(" | ") {
            (nav.getChildAt(it) as TextView).let { t -> (if (t.isActivated) "*" else "") + t.text }
        })
        home.findViewById<TextView>(R.id.notice).takeIf { it.visibility == View.VISIBLE }?.let { println("Notice: ${it.text}") }
        println("Hero: ${home.findViewById<TextView>(R.id.heroTitle).text} — ${home.findViewById<TextView>(R.id.heroMeta).text}")
        for (i in 0 until rows.adapter!!.itemCount) {
            // A `RecyclerView` only keeps holders for laid-out positions, so each row is scrolled
            // to and waited for before its holder is read.
            rows.scrollToPosition(i); Stub.waitUntil { rows.findViewHolderForAdapterPosition(i) != null }
            val row = rows.findViewHolderForAdapterPosition(i)!!.itemView
            val cards = row.findViewById<RecyclerView>(R.id.rowList).adapter as CardAdapter
            // `titleAt` must return a title for every position of the row's `CardAdapter`, or the
            // `!!` fails the run.
            val titles = (0 until cards.itemCount).map { cards.titleAt(it)!!.name }
            println("Row \"${row.findViewById<TextView>(R.id.rowTitle).text}\": ${titles.joinToString(", ")}")
        }
        rows.scrollToPosition(0); Stub.waitUntil { true }

        val root = home.window.decorView
        // Sized from the decor view's laid-out width and height. `Bitmap.createBitmap` rejects a
        // zero size, so this relies on the activity having been made visible and laid out.
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        val out = File("target/home.png")
        // Quality 100 is passed as usual, though PNG compression is lossless.
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${out.absolutePath} (${bmp.width}x${bmp.height})")
    }
}
