/*
 * Start-up tests with no server reachable. The launcher is found through the manifest's
 * MAIN/LAUNCHER query and must open into the offline state with retry. Each screen in a fixed list
 * must open with exactly one child under the content view. Before each test, singletons are reset
 * and the API points at a port nobody listens on. After each test, settle lets in-flight requests
 * land.
 */
package ir.zalbebex.tv

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import ir.zalbebex.tv.Stub.view
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class StartTest {

    @Before fun noServer() {
        Stub.resetSingletons()
        Stub.down()
    }

    @After fun settle() = Stub.settle()

    /**
     * Resolves the one activity answering MAIN/LAUNCHER in the app's package; single() fails if
     * there are none or several.
     */
    private fun launcher(): Class<out Activity> {
        val app = RuntimeEnvironment.getApplication()
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(main, 0).single().activityInfo
        @Suppress("UNCHECKED_CAST")
        return Class.forName(info.name) as Class<out Activity>
    }

    @Test fun launcherShowsOfflineStateWithRetryWithoutServer() {
        val home = Robolectric.buildActivity(launcher()).setup().get()
        assertEquals(ZalbebexTvApp::class.java, home.application.javaClass)
        val title = home.view<TextView>(R.id.stateTitle)
        // The offline title appears only after the request fails, so the looper is driven until it
        // does.
        Stub.waitUntil { title.text == home.getString(R.string.offline_title) }
        assertEquals(View.VISIBLE, home.view<View>(R.id.stateRetry).visibility)
    }

    @Test fun everyScreenOpensWithItsLayout() {
        val app = RuntimeEnvironment.getApplication()
        // Each screen is built with a bare intent, with no ids or extras.
        for (name in listOf("browse.BrowseActivity", "detail.DetailActivity", "search.SearchActivity",
            "pairing.PairingActivity", "player.PlayerActivity", "store.StoreActivity",
            "settings.SettingsActivity", "ai.AiActivity")) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName("ir.zalbebex.tv.ui.$name") as Class<out Activity>
            val a = Robolectric.buildActivity(cls, Intent(app, cls)).setup().get()
            // A single child means the screen set its layout once.
            assert(a.findViewById<View>(android.R.id.content).let { it is android.view.ViewGroup && it.childCount == 1 })
        }
    }
}
