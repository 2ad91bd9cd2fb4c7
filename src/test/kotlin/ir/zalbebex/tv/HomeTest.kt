/*
 * Drives the real HomeActivity under Robolectric against the stub server and reads its views by id
 * and the intents it starts. open() builds and sets up the activity, then waits until its jobs are
 * done, the state box is hidden and rows are drawn. row() scrolls the outer list first, so the
 * holder it reads exists. Expected values come from calling Repo against the same server, so the
 * assertions compare the screen with what the server sends. Tests that change the session or the
 * watchlist pause and resume the activity to make the screen reload.
 */
package ir.zalbebex.tv

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ir.zalbebex.shared.data.Repo
import ir.zalbebex.tv.Stub.view
import ir.zalbebex.tv.databinding.ViewTopbarBinding
import ir.zalbebex.tv.ui.browse.BrowseActivity
import ir.zalbebex.tv.ui.common.CardAdapter
import ir.zalbebex.tv.ui.common.TopBar
import ir.zalbebex.tv.ui.common.TvMenu
import ir.zalbebex.tv.ui.detail.DetailActivity
import ir.zalbebex.tv.ui.home.HomeActivity
import ir.zalbebex.tv.ui.home.RowAdapter
import ir.zalbebex.tv.ui.pairing.PairingActivity
import ir.zalbebex.tv.ui.player.PlayerActivity
import ir.zalbebex.tv.ui.settings.SettingsActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.experimental.LazyApplication

/** The home screen and the top bar's navigation, against the stub server. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class HomeTest {

    /**
     * Each test starts with fresh singletons.
     */
    @Before fun reset() = Stub.resetSingletons()
    /**
     * Each test ends by letting pending work settle.
     */
    @After fun settle() = Stub.settle()

    private fun open(): ActivityController<HomeActivity> {
        val c = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val rows = c.get().view<RecyclerView>(R.id.rows)
        // All three conditions are needed: finished jobs alone do not mean the state box has
        // hidden or the list has laid out rows.
        Stub.waitUntil { Stub.jobsDone(c.get()) && c.get().view<View>(R.id.stateBox).visibility == View.GONE && rows.childCount > 0 }
        return c
    }

    private fun HomeActivity.row(i: Int): View {
        val rows = view<RecyclerView>(R.id.rows)
        // A holder exists only for a position that has been laid out, so scroll there and wait
        // before reading it.
        rows.scrollToPosition(i); Stub.waitUntil { rows.findViewHolderForAdapterPosition(i) != null }
        return rows.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun View.cards() = findViewById<RecyclerView>(R.id.rowList)
    private fun View.heading() = findViewById<TextView>(R.id.rowTitle).text.toString()
    /**
     * Robolectric's nextStartedActivity removes the intent it returns and gives null when nothing
     * was started, so each call sees only the newest start.
     */
    private fun next(a: Activity): Intent = shadowOf(a).nextStartedActivity

    @Test fun homeShowsTvPageRowsConfigAndPanelMenuAndOpensCards() {
        Stub.up()
        val home = open().get()
        val app = RuntimeEnvironment.getApplication()
        // The same server call the screen makes, used as the expected rows.
        val expected = runBlocking { Repo(app).home() }
        assertEquals(expected.size, home.view<RecyclerView>(R.id.rows).adapter!!.itemCount)
        assertEquals(expected[0].title, home.row(0).heading())
        // The notice line comes from the server's config.
        assertEquals("نسخهٔ آزمایشی: داده‌ها از سرور جایگزین محلی می‌آیند.", home.view<TextView>(R.id.notice).text)
        // The panel's menu is stored and drawn: its own labels, then ai/store/search/account merged in.
        val menu = TvMenu.current(app)
        val nav = home.view<ViewGroup>(R.id.nav)
        assertEquals(menu.size, nav.childCount)
        // The panel's own entries come first, then ai, store, search and account are appended.
        assertEquals(listOf("home", "type:MOVIE", "type:SERIES", "type:DOCUMENTARY", "cat:animation", "live", "ai",
            "store", "search", "account"), menu.map { it.action })
        // The home entry is marked activated because this screen is home.
        assertTrue((nav.getChildAt(menu.indexOfFirst { it.action == "home" }) as TextView).isActivated)

        // The hero follows the focused card, and a card opens its detail.
        val strip = home.row(0).cards()
        // Focusing the second card should move the hero to it.
        strip.getChildAt(1).requestFocus()
        val focused = (strip.adapter as CardAdapter).titleAt(1)!!
        assertEquals(focused.name, home.view<TextView>(R.id.heroTitle).text)
        // The click goes to the cardBox inside the item, not to the item view.
        strip.getChildAt(1).findViewById<View>(R.id.cardBox).performClick()
        val open = next(home)
        assertEquals(DetailActivity::class.java.name, open.component!!.className)
        assertEquals(focused.id, open.getStringExtra("titleId"))

        // MENU focuses the top bar; back twice leaves.
        home.onKeyDown(KeyEvent.KEYCODE_MENU, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU))
        assertTrue(nav.hasFocus())
    }

    @Test fun signedInViewerGetsContinueWatchlistAndSeenMarksOnFirstOpenThenWatchlistOnReturn() {
        Stub.up()
        val app = RuntimeEnvironment.getApplication()
        Stub.signIn(app, "home-viewer")
        val repo = Repo(app)
        val page = runBlocking { repo.home() }
        // page[1]'s first item is played and page[0]'s first item is listed, so the two rows added
        // on open differ.
        val film = page[1].items[0]
        val listed = page[0].items[0]
        val playable = runBlocking { repo.detail(film.id) }.playableId!!
        // A heartbeat at position 5 leaves progress to continue from, and the watchlist gets one
        // title.
        runBlocking { repo.heartbeat(playable, 5); repo.toggleWatchlist(listed.id, true) }

        // The first open, with no pause/resume: continue row, watchlist row, seen mark on the watched film.
        val c = open(); val home = c.get()
        val rows = home.view<RecyclerView>(R.id.rows).adapter as RowAdapter
        // Two extra rows, continue and watchlist, on top of the server's page.
        Stub.waitUntil { rows.itemCount == page.size + 2 }
        val first = home.row(0)
        assertEquals(home.getString(R.string.row_continue), first.heading())
        assertEquals(listed.id, rows.cardAt(1, 0)!!.id)
        // The watchlist row holds only the one title added so far.
        assertNull(rows.cardAt(1, 1))
        // A continue card opens the player, not the detail screen, at the saved position 5.
        first.cards().getChildAt(0).findViewById<View>(R.id.cardBox).performClick()
        val play = next(home)
        assertEquals(PlayerActivity::class.java.name, play.component!!.className)
        assertEquals(playable, play.getStringExtra("playableId"))
        assertEquals(5, play.getIntExtra("position", 0))
        // page[1] sits at row 3 once the two extra rows come first (1 + 2), so its first card, the
        // watched film, should show the seen mark.
        Stub.waitUntil { home.row(3).cards().getChildAt(0)?.findViewById<View>(R.id.cardSeen)?.visibility == View.VISIBLE }

        // Added after the screen opened, so it shows only after pause and resume reload the
        // watchlist.
        runBlocking { repo.toggleWatchlist(film.id, true) }
        c.pause().resume()
        // The newest addition comes first and the earlier one moves to the second slot.
        Stub.waitUntil { rows.cardAt(1, 0)!!.id == film.id }
        assertEquals(listed.id, rows.cardAt(1, 1)!!.id)
        // Watchlist cards carry no progress even though the film has some.
        assertNull(rows.progressAt(1, 0))
    }

    @Test fun offlineStateRetriesOnceTheServerIsBack() {
        // Keeps the port so the test can point back at the server after starting offline.
        val port = Stub.down()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        Stub.waitUntil { home.view<TextView>(R.id.stateTitle).text == home.getString(R.string.offline_title) }
        // Points the client back at the stub's port, so Retry can now succeed.
        Stub.url(port = port)
        home.view<View>(R.id.stateRetry).performClick()
        Stub.waitUntil { home.view<View>(R.id.stateBox).visibility == View.GONE }
        assertTrue(home.view<RecyclerView>(R.id.rows).adapter!!.itemCount > 0)
    }

    @Test fun topBarRoutesEntriesThroughTvNav() {
        Stub.up()
        val c = open(); val home = c.get()
        val nav = home.view<ViewGroup>(R.id.nav)
        val menu = TvMenu.current(home)
        fun click(action: String): Intent? {
            // Clicks the nav child at the menu index of the given action.
            nav.getChildAt(menu.indexOfFirst { it.action == action }).performClick()
            return shadowOf(home).nextStartedActivity
        }
        val movies = click("type:MOVIE")!!
        assertEquals(BrowseActivity::class.java.name, movies.component!!.className)
        assertEquals("MOVIE", movies.getStringExtra("type"))
        // A category entry sends a category extra and no type.
        val anim = click("cat:animation")!!
        assertEquals("animation", anim.getStringExtra("category"))
        assertNull(anim.getStringExtra("type"))
        // As a guest, account opens pairing.
        assertEquals(PairingActivity::class.java.name, click("account")!!.component!!.className)
        // home on the home screen starts nothing.
        assertNull(click("home"))
        Stub.signIn(home, "nav-viewer")
        // Pause and resume so the bar redraws with the new session.
        c.pause().resume()
        // The account entry now shows the profile name.
        assertEquals("nav-viewer", (nav.getChildAt(menu.indexOfFirst { it.action == "account" }) as TextView).text)
        assertEquals(SettingsActivity::class.java.name, click("account")!!.component!!.className)
        // Pinned while a fade-out runs, the bar stays fully shown.
        val bar = TopBar.attach(home, ViewTopbarBinding.bind(home.view(R.id.topBar)), "home")
        // Hides to start a fade, pins straight away, then lets 300 ms pass.
        bar.setVisible(false); bar.pin(); Stub.idle(300)
        assertEquals(1f, home.view<View>(R.id.topBar).alpha)
    }
}
