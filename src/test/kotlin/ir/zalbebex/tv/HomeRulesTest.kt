/*
 * Checks the rules behind the TV home screen and its top bar without a real server. Each test
 * points the API base at a FakeApi through a system property, then calls Repo, MenuEntry, TvMenu,
 * TvNav, TvConfig and Http directly and compares what they return. Routes on the fake are swapped
 * mid-test to move from a good answer to an empty or failing one. Stored menu and config copies
 * are written straight into shared preferences, then singletons are reset, to act out a cold start
 * that has to read them back.
 */
package ir.zalbebex.tv

import android.content.Context
import ir.zalbebex.shared.core.Http
import ir.zalbebex.shared.data.MenuEntry
import ir.zalbebex.shared.data.Repo
import ir.zalbebex.tv.core.TvConfig
import ir.zalbebex.tv.ui.common.TvMenu
import ir.zalbebex.tv.ui.common.TvNav
import ir.zalbebex.tv.ui.home.HomeActivity
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

/** The rules under home and the top bar: home rails, menu routes and storage, navigation, config, HTTP errors. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class HomeRulesTest {
    /**
     * A getter rather than a stored value: a field initialised here would touch the lazily loaded
     * application when the test object is built, before reset has set the API base property.
     */
    private val app: Context get() = RuntimeEnvironment.getApplication()
    /**
     * One fake per test instance. A later on() for the same path replaces the earlier answer,
     * which the home test relies on to switch from a curated page to an empty or failing one.
     */
    private val fake = FakeApi()

    /**
     * Order matters: singletons are cleared, then the property is set, and only then is the
     * application first read, so it picks up the fake's base.
     */
    @Before fun reset() {
        Stub.resetSingletons()
        System.setProperty(Stub.PROP, fake.base)
        app // created now, reading the API base
    }

    /**
     * Builds one card's JSON. A null poster becomes the JSON literal null, e.g. card("1", null)
     * gives {"id":"1","name":"n1","images":{"poster":null}}.
     */
    private fun card(id: String, poster: String? = "https://img/p.jpg") =
        """{"id":"$id","name":"n$id","images":{"poster":${poster?.let { "\"$it\"" }}}}"""
    /**
     * Wraps a card as a page item whose itemType is TITLE, the kind the curated rails are expected
     * to keep.
     */
    private fun title(id: String, poster: String? = "https://img/p.jpg") = """{"itemType":"TITLE","data":${card(id, poster)}}"""

    @Test fun homeTakesCuratedRailsCappedElseFallsBackToTheOldFeed() {
        // The curated page has a rail keyed menu, a BANNER section, rail a mixing a poster-less
        // title, a LINK item and two good titles, and a TOP_10 section b.
        fake.on("/discovery/pages/tv?device=TV", """{"data":{"sections":[
            {"key":"menu","type":"RAIL","items":[${title("m")}]},
            {"key":"odd","type":"BANNER","items":[${title("x")}]},
            {"key":"a","type":"RAIL","title":"A","items":[${title("1", null)},{"itemType":"LINK","data":${card("2")}},${title("3")},${title("4")}]},
            {"key":"b","type":"TOP_10","items":[${title("5")}]}]}}""")
        // Caps of one row and one item per row make the selection order visible in the result.
        val curated = runBlocking { Repo(app).home(maxRows = 1, maxItemsPerRow = 1) }
        // Only a comes back, so neither the menu-keyed rail nor the BANNER section counts as a
        // row, and the one-row cap leaves nothing after a.
        assertEquals(listOf("a"), curated.map { it.key })
        // The expected id 3 means the poster-less 1 and the LINK 2 are skipped, and the one-item
        // cap stops before 4.
        assertEquals(listOf("3"), curated[0].items.map { it.id })

        // A page without rails, or a failing page, falls back to /discovery/home.
        fake.on("/discovery/pages/tv?device=TV", """{"data":{"sections":[]}}""")
        // The old feed has rail old, holding card 7 and a card with an empty id, and rail empty
        // with no items.
        fake.on("/discovery/home", """{"data":{"rails":[{"key":"old","title":"Old","items":[${card("7")},${card("", "https://img/q.jpg")}]},{"key":"empty","items":[]}]}}""")
        // Both the empty-id card and the itemless rail are dropped, which leaves old with only 7.
        assertEquals(listOf("old" to listOf("7")), runBlocking { Repo(app).home() }.map { it.key to it.items.map { c -> c.id } })
        // A 500 on the curated page takes the same fallback, so the one old rail comes back.
        fake.on("/discovery/pages/tv?device=TV", "oops", 500)
        assertEquals(1, runBlocking { Repo(app).home() }.size)
        // The fallback's own failure reaches the caller (home shows its offline state).
        fake.on("/discovery/home", """{"error":{"code":"DOWN"}}""", 503)
        // fail() sits inside the try, but it throws AssertionError, which this catch does not
        // take, so a home() that returns still fails the test.
        try { runBlocking { Repo(app).home() }; fail() } catch (e: Http.HttpFailure) { assertEquals(503, e.code) }
    }

    @Test fun menuEntriesRouteSiteUrls() {
        // Returns the entry's action, or null when from() gives no entry or no action.
        fun route(url: String) = MenuEntry.from("L", url, null)?.action
        // The type query parameter decides the route and page=2 is ignored.
        assertEquals("type:MOVIE", route("https://streaming.example/browse?type=MOVIE&page=2"))
        assertEquals("cat:3", route("https://streaming.example/live?cat=3"))
        assertEquals("ai", route("/ai-productions"))
        assertEquals("live", route("https://streaming.example/live"))
        assertEquals("search", route("https://streaming.example/search"))
        assertEquals("store", route("https://streaming.example/shop/x"))
        assertEquals("account", route("https://streaming.example/subscribe"))
        assertEquals("home", route("https://streaming.example/tv/"))
        assertEquals("home", route("https://streaming.example/"))
        // A site path with no known screen gives no action.
        assertNull(route("https://streaming.example/about-us"))
        // Without a JSON object the icon comes from the route, here home.
        assertEquals("home", MenuEntry.from("L", "/tv", null)!!.icon)
        // An icon field in the JSON overrides the route's icon.
        assertEquals("film", MenuEntry.from("L", "/tv", JSONObject().put("icon", "film"))!!.icon)
    }

    @Test fun tvMenuStoresTrimmedMergedEntriesAndFallsBackToConfig() {
        // Nothing stored: the bundled menu, live and search following the config.
        val fallback = TvMenu.current(app).map { it.action }
        // With nothing stored the bundled menu has live and search, and account is last.
        assertTrue("live" in fallback && "search" in fallback && "account" == fallback.last())
        // With liveEnabled off the fallback drops the live entry.
        assertFalse("live" in TvMenu.fallback(app, TvConfig(liveEnabled = false)).map { it.action })

        // Storing an empty list leaves the bundled fallback in place.
        TvMenu.store(app, emptyList())
        assertEquals(fallback, TvMenu.current(app).map { it.action })
        // A panel of nine category entries plus a search entry, more than the menu keeps.
        val panel = (1..9).map { MenuEntry("c$it", "home", "cat:$it") } + MenuEntry("S", "search", "search")
        TvMenu.store(app, panel)
        val stored = TvMenu.current(app).map { it.action }
        // Seven of the nine categories are kept, followed by ai, store, search and account in that
        // order: 10 entries in, 11 out.
        assertEquals((1..7).map { "cat:$it" } + listOf("ai", "store", "search", "account"), stored)

        // A cold start reads the stored copy back and skips entries it cannot open.
        app.getSharedPreferences("zalbebex_tv_menu", 0).edit().putString("items",
            """[{"label":"x","icon":"a","action":"weird"},{"label":"","action":"home"},{"label":"K","icon":"i","action":"store"}]""").commit()
        // Clears the cached menu so current() has to read storage again, as on a cold start.
        Stub.resetSingletons()
        // Only K survives: the unknown action and the empty label are both rejected.
        assertEquals(listOf("K"), TvMenu.current(app).map { it.label })
        app.getSharedPreferences("zalbebex_tv_menu", 0).edit().putString("items", "not json").commit()
        Stub.resetSingletons()
        // Unparseable stored text gives the bundled fallback, not an error.
        assertEquals(fallback, TvMenu.current(app).map { it.action })
    }

    @Test fun tvNavRoutesEachAction() {
        // Built but not set up; it only serves as the context that TvNav starts activities from.
        val home = Robolectric.buildActivity(HomeActivity::class.java).get()
        // Reports the started activity's short class name, plus :type when a type extra is set, or
        // null when TvNav.open returns false.
        fun open(action: String, current: String? = null): String? =
            if (TvNav.open(home, MenuEntry("زنده", "live", action), current)) shadowOf(home).nextStartedActivity.let {
                it.component!!.shortClassName + (it.getStringExtra("type")?.let { t -> ":$t" } ?: "")
            } else null
        assertEquals(".ui.browse.BrowseActivity:LIVE_EVENT", open("live"))
        assertEquals(".ui.search.SearchActivity", open("search"))
        assertEquals(".ui.store.StoreActivity", open("store"))
        assertEquals(".ui.ai.AiActivity", open("ai"))
        assertEquals(".ui.settings.SettingsActivity", open("settings"))
        // home opens HomeActivity when the current screen is search.
        assertEquals(".ui.home.HomeActivity", open("home", "search"))
        // Asking for the screen already shown starts nothing.
        assertNull(open("store", "store"))
        assertNull(open(""))
        assertNull(open("unknown"))
    }

    @Test fun tvConfigParsesWithDefaultsAndFallsBackToTheCache() {
        // The body has the string "null", an empty string, a JSON null, and no menuMaxItems key.
        fake.on("/tv/config", """{"data":{"maxRows":3,"noticeText":"null","logoUrl":"","introSiteUrl":null,"subtitleDefaultLocale":"fa"}}""")
        val c = runBlocking { TvConfig.refresh(app) }
        assertEquals(3, c.maxRows)
        // The text "null" and an empty string both read as absent.
        assertNull(c.noticeText); assertNull(c.logoUrl)
        // A JSON null introSiteUrl takes a default value instead of null.
        assertEquals("streaming.example", c.introSiteUrl)
        assertEquals("fa", c.subtitleDefaultLocale)
        // A missing key takes the same default as a bare TvConfig().
        assertEquals(TvConfig().menuMaxItems, c.menuMaxItems)

        // Failures keep the last good config; a cold start reads it from storage.
        fake.on("/tv/config", "", 500)
        // A 500 returns the last good config, so maxRows stays 3.
        assertEquals(3, runBlocking { TvConfig.refresh(app) }.maxRows)
        Stub.resetSingletons()
        // After the reset, current() reads the copy that refresh stored.
        assertEquals(3, TvConfig.current(app).maxRows)
        app.getSharedPreferences("zalbebex_tv_config", 0).edit().putString("json", "{bad").commit()
        Stub.resetSingletons()
        // A corrupt stored copy gives plain defaults.
        assertEquals(TvConfig(), TvConfig.current(app))
        // A six-digit hex colour gets full alpha added: #123456 becomes 0xFF123456.
        assertEquals(0x123456 or (0xFF shl 24), c.color("#123456", 0))
        // Unparseable text returns the caller's default, here 7.
        assertEquals(7, c.color("nope", 7))
    }

    @Test fun httpMapsErrorsAndUnwrapsData() {
        fake.on("/coded", """{"error":{"code":"TV_CODE_DENIED","message":"m"}}""", 400)
            .on("/message", """{"error":{"message":"only message"}}""", 403)
            .on("/html", "<html>", 502)
            .on("/ok-html", "<html>")
            .on("/obj", """{"data":{"a":1}}""")
            .on("/root", """{"a":2}""")
            .on("/arr", """{"data":[1,2]}""")
            .on("/arr-obj", """{"data":{"x":1}}""")
        // Catches only HttpFailure. The AssertionError thrown when the call succeeds passes
        // through and fails the test.
        fun failure(block: suspend () -> Unit): Http.HttpFailure =
            try { runBlocking { block() }; throw AssertionError("no failure") } catch (e: Http.HttpFailure) { e }
        // The status becomes code and error.code becomes message.
        failure { Http.get("/coded") }.let { assertEquals(400, it.code); assertEquals("TV_CODE_DENIED", it.message) }
        // With no error code, error.message becomes the message.
        assertEquals("only message", failure { Http.post("/message", JSONObject()) }.message)
        // A non-JSON body keeps the HTTP status as the code.
        assertEquals(502, failure { Http.get("/html") }.code)
        // A non-JSON body still fails even with status 200, and reports 200.
        assertEquals(200, failure { Http.get("/ok-html") }.code)
        // A data object is unwrapped.
        assertEquals(1, runBlocking { Http.get("/obj") }.getInt("a"))
        // With no data key the root object itself is returned.
        assertEquals(2, runBlocking { Http.get("/root") }.getInt("a"))
        assertEquals(2, runBlocking { Http.getArray("/arr") }.length())
        // A data field that is an object, not an array, gives an empty array instead of a failure.
        assertEquals(0, runBlocking { Http.getArray("/arr-obj") }.length())
        // Through getArray the same message-only error body gives an empty message.
        assertEquals("", failure { Http.getArray("/message") }.message)
        assertEquals(502, failure { Http.getArray("/html") }.code)
        // Form-style encoding: a space becomes + and & becomes %26.
        assertEquals("a+b%26c", Http.enc("a b&c"))
    }
}
