package ir.zalbebex.tv

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ir.zalbebex.shared.core.Http
import ir.zalbebex.tv.Stub.view
import ir.zalbebex.tv.ui.browse.BrowseActivity
import ir.zalbebex.tv.ui.common.TvMenu
import ir.zalbebex.tv.ui.common.CardAdapter
import ir.zalbebex.tv.ui.detail.DetailActivity
import ir.zalbebex.tv.ui.search.SearchActivity
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

/** Jobs 3 and 9: the browse grid and search, against the stub server. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class BrowseSearchTest {

    @Before fun reset() = Stub.resetSingletons()

    private fun browse(type: String?, cat: String?): BrowseActivity {
        val app = RuntimeEnvironment.getApplication()
        return Robolectric.buildActivity(BrowseActivity::class.java, BrowseActivity.intent(app, type, cat, "فیلم")).setup().get()
    }

    private fun Activity.cards(id: Int) = view<RecyclerView>(id).adapter as CardAdapter?
    private fun CardAdapter.names() = (0 until itemCount).map { titleAt(it)!!.name }
    private fun Activity.state() = view<TextView>(R.id.stateTitle).text.toString()
    private fun Activity.opened(): String? = shadowOf(this).nextStartedActivity
        ?.takeIf { it.component!!.className == DetailActivity::class.java.name }?.getStringExtra("titleId")

    @Test fun browseGridListsTheTypeHeroFollowsFocusAndCardOpensDetail() {
        Stub.up()
        val a = browse("MOVIE", null)
        val grid = a.view<RecyclerView>(R.id.gGrid)
        Stub.waitUntil { grid.childCount > 0 && grid.hasFocus() }
        val cards = a.cards(R.id.gGrid)!!
        assertEquals(listOf("باغ انار", "رشتهٔ طلایی", "قصهٔ روباه", "کوچ", "قطار شب"), cards.names())
        assertEquals(View.GONE, a.view<View>(R.id.stateBox).visibility)
        assertEquals("فیلم", a.view<TextView>(R.id.gTitle).text)
        // The first card has focus and fills the hero; the hero follows the focus.
        assertTrue(grid.getChildAt(0).findViewById<View>(R.id.cardBox).isFocused)
        assertEquals("باغ انار", a.view<TextView>(R.id.gHeroTitle).text)
        val box = grid.getChildAt(2).findViewById<View>(R.id.cardBox)
        box.requestFocus()
        assertEquals(cards.titleAt(2)!!.name, a.view<TextView>(R.id.gHeroTitle).text)
        assertEquals(cards.titleAt(2)!!.metaLine(), a.view<TextView>(R.id.gHeroMeta).text)
        box.performClick()
        assertEquals(cards.titleAt(2)!!.id, a.opened())
    }

    @Test fun browseRetriesAfterAnErrorFiltersByCategoryAndShowsEmpty() {
        val port = Stub.down()
        val off = browse("SERIES", null)
        Stub.waitUntil { off.state() == off.getString(R.string.offline_title) }
        Stub.url(port = port)
        off.view<View>(R.id.stateRetry).performClick()
        Stub.waitUntil { off.cards(R.id.gGrid) != null }
        assertEquals(listOf("ساحل کاسپین"), off.cards(R.id.gGrid)!!.names())
        assertEquals(View.GONE, off.view<View>(R.id.stateBox).visibility)

        val cat = browse(null, "animation")
        Stub.waitUntil { cat.cards(R.id.gGrid) != null }
        assertEquals(listOf("باغ انار", "قصهٔ روباه"), cat.cards(R.id.gGrid)!!.names())

        val empty = browse("LIVE_EVENT", null)
        Stub.waitUntil { empty.state() != empty.getString(R.string.loading) }
        assertEquals(empty.getString(R.string.empty), empty.state())
        assertEquals(View.GONE, empty.view<View>(R.id.stateRetry).visibility)
        assertNull(empty.cards(R.id.gGrid))
        // The top bar marks the live entry the LIVE_EVENT listing came from.
        val nav = empty.view<ViewGroup>(R.id.nav)
        assertTrue(nav.getChildAt(TvMenu.current(empty).indexOfFirst { it.action == "live" }).isActivated)
    }

    private fun SearchActivity.press(vararg keys: String) {
        val kb = view<ViewGroup>(R.id.sKeyboard)
        for (k in keys) (0 until kb.childCount).map { kb.getChildAt(it) as TextView }.first { it.text == k }.performClick()
    }
    private fun SearchActivity.action(label: Int) {
        val row = view<ViewGroup>(R.id.sKeyActions)
        (0 until row.childCount).map { row.getChildAt(it) as TextView }.first { it.text == getString(label) }.performClick()
    }
    private fun idle(ms: Long) = shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test fun searchKeyboardFindsTitlesAndResultOpensDetail() {
        Stub.up()
        val a = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        assertTrue(a.view<ViewGroup>(R.id.sKeyboard).getChildAt(0).isFocused)
        a.press("ق", "ط", "ا", "ر")
        assertEquals("قطار", a.view<TextView>(R.id.sQuery).text)
        val results = a.view<RecyclerView>(R.id.sResults)
        Stub.waitUntil { results.childCount > 0 }
        assertEquals(listOf("قطار شب"), a.cards(R.id.sResults)!!.names())
        assertEquals(View.GONE, a.view<View>(R.id.sEmpty).visibility)
        results.getChildAt(0).findViewById<View>(R.id.cardBox).performClick()
        assertEquals(a.cards(R.id.sResults)!!.titleAt(0)!!.id, a.opened())
    }

    @Test fun searchDebouncesHintsUnderTwoLettersDropsStaleAnswersAndFailsAsEmpty() {
        // A search API that answers only when the test hands it a reply ("<status> <body>").
        val asked = LinkedBlockingQueue<String>(); val replies = LinkedBlockingQueue<String>()
        val api = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/discovery/search") { ex ->
                asked += ex.requestURI.rawQuery
                val (code, body) = replies.take().split(" ", limit = 2)
                ex.sendResponseHeaders(code.toInt(), body.toByteArray().size.toLong())
                ex.responseBody.use { it.write(body.toByteArray()) }
            }
            start()
        }
        System.setProperty(Stub.PROP, "http://127.0.0.1:${api.address.port}")
        fun reply(code: Int, name: String) = replies.put("""$code {"data":[{"id":"t$name","name":"$name","images":{"poster":"p.png"}}]}""")
        fun next() = asked.poll(5, TimeUnit.SECONDS)
        val a = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val empty = a.view<TextView>(R.id.sEmpty)
        a.press("ب"); idle(400)
        assertEquals(a.getString(R.string.search_hint), empty.text)
        // Keys pressed within the debounce run one search, for the whole query.
        a.press("ا"); idle(200); a.press("غ"); idle(200)
        assertTrue(asked.isEmpty())
        idle(200)
        assertEquals("q=" + Http.enc("باغ"), next())
        // An answer that comes back after the query changed is dropped.
        a.press("ی"); reply(200, "stale"); Thread.sleep(300); idle(50)
        assertNull(a.cards(R.id.sResults))
        idle(350)
        assertEquals("q=" + Http.enc("باغی"), next())
        reply(200, "باغی")
        Stub.waitUntil { a.cards(R.id.sResults) != null }
        assertEquals(listOf("باغی"), a.cards(R.id.sResults)!!.names())
        assertTrue(asked.isEmpty())
        // Clearing below two letters brings the hint back and drops the results.
        a.action(R.string.kb_clear); a.press("ب"); idle(400)
        assertNull(a.cards(R.id.sResults))
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(a.getString(R.string.search_hint), empty.text)
        // A failed search reads as no results.
        a.press("ب"); idle(400); next(); reply(500, "x")
        Stub.waitUntil { empty.text == a.getString(R.string.empty) }
        assertNull(a.cards(R.id.sResults))
        api.stop(0)
    }
}
