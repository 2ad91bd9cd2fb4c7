/*
 * Drives the browse grid, search, store and AI screens against the stub server, comparing what
 * they show with `stubs/catalog.json`. It then checks their parsing and formatting rules with
 * `FakeApi`, a hand-run search server or plain JSON. Screens are reached as a user reaches them:
 * `open` clicks a top-bar entry on a built activity and replays the intent Robolectric recorded.
 * Offline cases begin with `Stub.down` and recover through `retryOnceBack`, which points the app
 * at a live stub and presses retry.
 */
package ir.zalbebex.tv

import android.app.Activity
import com.sun.net.httpserver.HttpServer
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ir.zalbebex.shared.data.AiItem
import ir.zalbebex.shared.data.Artwork
import ir.zalbebex.shared.data.Progress
import ir.zalbebex.shared.data.Repo
import ir.zalbebex.shared.data.StoreItem
import ir.zalbebex.shared.data.TitleCard
import ir.zalbebex.tv.Stub.view
import ir.zalbebex.tv.Stub.idle
import ir.zalbebex.tv.ui.ai.AiActivity
import ir.zalbebex.tv.ui.browse.BrowseActivity
import ir.zalbebex.tv.ui.common.CardAdapter
import ir.zalbebex.tv.ui.common.TvMenu
import ir.zalbebex.tv.ui.detail.DetailActivity
import ir.zalbebex.tv.ui.player.PlayerActivity
import ir.zalbebex.tv.ui.search.SearchActivity
import ir.zalbebex.tv.ui.store.StoreActivity
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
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
import org.robolectric.annotation.experimental.LazyApplication

/** Browse grid, search, store and AI productions against the stub, and their rules. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class GridScreensTest {

    @Before fun reset() = Stub.resetSingletons()
    @After fun settle() = Stub.settle()

    /**
     * Expected id sets are computed from the catalog file, not written out in the tests.
     */
    private val catalog = JSONObject(File("stubs/catalog.json").readText()).getJSONArray("titles")
    /**
     * Returns a set, so comparisons ignore order and repeats.
     */
    private fun stubIds(f: (JSONObject) -> Boolean) = (0 until catalog.length()).map { catalog.getJSONObject(it) }.filter(f).map { it.getString("id") }.toSet()
    private fun RecyclerView.span() = (layoutManager as GridLayoutManager).spanCount
    /**
     * A null `titleAt` at any position fails the test through `!!`.
     */
    private fun RecyclerView.ids() = (adapter as CardAdapter).let { a -> (0 until a.itemCount).map { a.titleAt(it)!!.id }.toSet() }
    /**
     * Uses the child at the menu entry's index. If no entry has that action, `indexOfFirst` gives
     * -1 and `getChildAt` returns null.
     */
    private fun navRow(a: Activity, action: String) = a.view<ViewGroup>(R.id.nav).getChildAt(TvMenu.current(a).indexOfFirst { it.action == action })
    private fun <T : Activity> build(cls: Class<T>): T = Robolectric.buildActivity(cls).setup().get()
    /**
     * Null when the view is not VISIBLE, so a hidden field can be told apart from an empty one.
     */
    private fun View.shown(id: Int) = findViewById<TextView>(id).takeIf { it.visibility == View.VISIBLE }?.text?.toString()
    private fun View.box() = findViewById<View>(R.id.cardBox)
    /**
     * A null id becomes an empty id string, used to check that such cards are dropped.
     */
    private fun card(id: String?, images: String) = JSONObject("""{"id":${JSONObject.quote(id ?: "")},"name":"n$id","images":$images}""")

    /** Clicks the top bar's [action] entry on [from] and opens the screen it starts. */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> open(action: String, from: Activity = build(SearchActivity::class.java)): T {
        // By default starts from a freshly built `SearchActivity`.
        navRow(from, action).performClick()
        val i = shadowOf(from).nextStartedActivity
        // Builds whatever class the intent names. The caller's declared type is checked when the
        // result is assigned, so a different screen fails with a cast error.
        return Robolectric.buildActivity(Class.forName(i.component!!.className) as Class<T>, i).setup().get()
    }

    private fun Activity.waitState(res: Int) = Stub.waitUntil { view<TextView>(R.id.stateTitle).text == getString(res) }

    /** Waits for the offline state with the failure, brings a stub up on [port] and retries until loaded. */
    private fun Activity.retryOnceBack(port: Int) {
        waitState(R.string.offline_title)
        // `error_detail` formatted with an empty argument gives its fixed lead-in; the body must
        // start with it, whatever failure text follows.
        assertTrue(view<TextView>(R.id.stateBody).text.startsWith(getString(R.string.error_detail, "")))
        Stub.url(port = port)
        view<View>(R.id.stateRetry).performClick()
        Stub.waitUntil { view<View>(R.id.stateBox).visibility == View.GONE }
    }

    private fun back(a: Activity) {
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    @Test fun browseFromTopBarShowsGridOfTypeOrCategoryWithHeroAndOpensDetail() {
        Stub.up()
        val movies: BrowseActivity = open("type:MOVIE")
        val grid = movies.view<RecyclerView>(R.id.gGrid)
        Stub.waitUntil { grid.childCount > 0 }
        // The grid holds exactly the catalog's MOVIE ids, laid out in five columns.
        assertEquals(stubIds { it.getString("type") == "MOVIE" }, grid.ids())
        assertEquals(5, grid.span())
        assertEquals(TvMenu.current(movies).first { it.action == "type:MOVIE" }.label, movies.view<TextView>(R.id.gTitle).text)
        assertTrue(navRow(movies, "type:MOVIE").isActivated)

        // Focusing a card fills the hero with that title's name, meta line and short description.
        grid.getChildAt(1).box().requestFocus()
        val t = (grid.adapter as CardAdapter).titleAt(1)!!
        assertEquals(listOf(t.name, t.metaLine(), t.shortDescription), listOf(R.id.gHeroTitle, R.id.gHeroMeta, R.id.gHeroDesc).map { movies.view<View>(R.id.gHeroInfo).shown(it) })
        grid.getChildAt(1).box().performClick()
        val detail = shadowOf(movies).nextStartedActivity
        assertEquals(listOf(DetailActivity::class.java.name, t.id), listOf(detail.component!!.className, detail.getStringExtra("titleId")))

        // Opened from the movies screen, the category entry switches to its own grid and activates
        // its own top-bar entry.
        val anim: BrowseActivity = open("cat:animation", movies)
        val animGrid = anim.view<RecyclerView>(R.id.gGrid)
        Stub.waitUntil { animGrid.childCount > 0 }
        // Matches any catalog title whose categories array, as JSON text, contains `animation`.
        assertEquals(stubIds { "animation" in it.getJSONArray("categories").toString() }, animGrid.ids())
        assertTrue(navRow(anim, "cat:animation").isActivated)
    }

    @Test fun browseShowsErrorWithRetryThenEmptyTextForTypeWithoutTitles() {
        val port = Stub.down()
        val g = build(BrowseActivity::class.java)
        g.retryOnceBack(port)
        // Browse with no filter, once reloaded, holds every catalog title.
        assertEquals(stubIds { true }, g.view<RecyclerView>(R.id.gGrid).ids())

        val live: BrowseActivity = open("live", g)
        // The live entry has no titles, so the screen shows the empty state and leaves the grid
        // without an adapter.
        live.waitState(R.string.empty)
        assertNull(live.view<RecyclerView>(R.id.gGrid).adapter)
        assertTrue(navRow(live, "live").isActivated)
    }

    /**
     * Each key is a label or a string resource. It clicks the first button on the keyboard or the
     * action row with that text, and `first` throws if none matches.
     */
    private fun SearchActivity.typeKeys(vararg keys: Any) = keys.map { if (it is Int) getString(it) else it }.forEach { label ->
        listOf(R.id.sKeyboard, R.id.sKeyActions).map { view<ViewGroup>(it) }.flatMap { g -> (0 until g.childCount).map { g.getChildAt(it) } }
            .first { (it as Button).text == label }.performClick()
    }

    @Test fun searchTypedOnKeyboardFindsStubTitlesAndOpensDetail() {
        Stub.up()
        val s: SearchActivity = open("search", build(BrowseActivity::class.java))
        val query = s.view<TextView>(R.id.sQuery)
        val results = s.view<RecyclerView>(R.id.sResults)
        s.typeKeys("ق", R.string.kb_space)
        // One letter and a space, after 400 ms of idling, still show the search hint.
        idle(400)
        assertEquals(listOf("ق ", s.getString(R.string.search_hint)), listOf(query.text.toString(), s.view<TextView>(R.id.sEmpty).text))
        // Delete removes the trailing space, so the query becomes the four letters typed.
        s.typeKeys(R.string.kb_delete, "ط", "ا", "ر")
        assertEquals("قطار", query.text.toString())
        Stub.waitUntil { results.childCount > 0 }
        assertEquals(stubIds { "قطار" in it.getString("name") }, results.ids())
        // Search results use four columns, against five in browse.
        assertEquals(4, results.span())
        results.getChildAt(0).box().performClick()
        assertEquals((results.adapter as CardAdapter).titleAt(0)!!.id, shadowOf(s).nextStartedActivity.getStringExtra("titleId"))
        // Clear empties the query and removes the results adapter.
        s.typeKeys(R.string.kb_clear)
        idle(400)
        assertEquals(listOf("", null), listOf(query.text.toString(), results.adapter))
    }

    @Test fun searchSendsNoShortQueryDropsSupersededResultsAndShowsEmptyText() {
        // A search API that answers only when the test hands it a reply, so a stale answer can be forced.
        val asked = LinkedBlockingQueue<String>(); val replies = LinkedBlockingQueue<String>()
        val api = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/discovery/search") { ex ->
                asked += ex.requestURI.query.substringAfter("q=")
                val body = replies.take().toByteArray()
                ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) }
            }
            start()
        }
        System.setProperty(Stub.PROP, "http://127.0.0.1:${api.address.port}")
        fun result(id: String) = """{"data":[${card(id, """{"poster":"p"}""")}]}"""
        fun asked() = asked.poll(5, TimeUnit.SECONDS)
        val s = build(SearchActivity::class.java)
        val results = s.view<RecyclerView>(R.id.sResults)
        // The query is too short, so nothing reaches the server.
        s.typeKeys("a", R.string.kb_space); idle(400)
        assertEquals(s.getString(R.string.search_hint), s.view<TextView>(R.id.sEmpty).text)
        assertTrue(asked.isEmpty())
        // Deleting the space and typing b makes `ab`, the first query sent.
        s.typeKeys(R.string.kb_delete, "b"); idle(400)
        assertEquals("ab", asked())
        // The answer for "ab" arrives after the query became "abc": it is dropped.
        s.typeKeys("c"); idle(0); replies.put(result("x"))
        Stub.waitUntil(step = {}) { !shadowOf(Looper.getMainLooper()).isIdle }   // the answer for "ab" is back on the main thread
        // The stale answer has run on the main thread, yet the results stay empty.
        idle(50)
        assertNull(results.adapter)
        // 0, then 50, then 350 ms: 400 ms after typing c, the `abc` request goes out.
        idle(350)
        assertEquals("abc", asked()); replies.put(result("y"))
        Stub.waitUntil { results.adapter != null }
        assertEquals(setOf("y"), results.ids())
        s.typeKeys(R.string.kb_delete, "d"); idle(400)
        // An empty data array clears the results and shows the `empty` text, not the short-query
        // hint.
        assertEquals("abd", asked()); replies.put("""{"data":[]}""")
        Stub.waitUntil { results.adapter == null }
        assertEquals(s.getString(R.string.empty), s.view<TextView>(R.id.sEmpty).text)
        api.stop(0)
    }

    @Test fun browseBuildsQueriesAndHidesBlankDescriptionAndRepoSkipsBlankSearch() {
        FakeApi().use { fake ->
            fake.on("/discovery/titles", """{"data":[${card("a", """{"poster":"p"}""")}]}""").on("/discovery/search", """{"data":[]}""")
            System.setProperty(Stub.PROP, fake.base)
            val app = RuntimeEnvironment.getApplication()
            // The category slug `sci fi/2` reaches the server form-encoded as `sci+fi%2F2`, as the
            // first recorded request shows.
            val g = Robolectric.buildActivity(BrowseActivity::class.java, BrowseActivity.intent(app, null, "sci fi/2", "c")).setup().get()
            Stub.waitUntil { g.view<TextView>(R.id.gHeroTitle).text == "na" }
            // This card has no description, so the hero hides that line.
            assertNull(g.view<View>(R.id.gHeroInfo).shown(R.id.gHeroDesc))
            val repo = Repo(app)
            runBlocking {
                // A blank type and category add no filter, the page defaults to 1 and perPage is
                // 50 in each recorded request.
                repo.browse("SERIES", null); repo.browse("", "", 3)
                // A blank query returns an empty list without a request, and a padded query is
                // sent trimmed.
                assertEquals(emptyList<TitleCard>(), repo.search("  "))
                repo.search(" ab ")
            }
            val q = "GET /discovery/titles?sort=latest&page="
            assertEquals(listOf("${q}1&perPage=50&vocabularyKey=categories&taxonomySlug=sci+fi%2F2", "${q}1&perPage=50&type=SERIES",
                "${q}3&perPage=50", "GET /discovery/search?q=ab"), fake.requests.filter { "/discovery/" in it })
        }
    }

    @Test fun cardsWithoutIdOrPosterAreDroppedArtworkIsSizedAndMarksFollowSeenAndProgress() {
        // Cards are dropped when the id is empty, when the images give only a backdrop, or when
        // the entry is not an object. That leaves a and c.
        val list = TitleCard.list(JSONArray().put(card("a", """{"poster":"p"}""")).put(card(null, """{"poster":"p"}"""))
            .put(card("b", """{"backdrop":"b"}""")).put(card("c", """{"thumbnail":{"url":"t"}}""")).put("x"))
        assertEquals(listOf("a", "c"), list.map { it.id })

        val art = Artwork.from(JSONObject("""{"poster":"/uploads/p","backdrop":{"url":"http://cdn/b"},"thumbnail":""}"""))
        val noWide = art.copy(backdrop = null)
        // A relative poster gets `w=320&v=1` by default. A full backdrop URL is returned
        // unchanged. Without a backdrop, `wideAt(640)` falls back to the poster at width 640 and
        // `trueWideAt` is null. An Artwork holding only its third value returns it unchanged, and
        // no images give null.
        assertEquals(listOf("/uploads/p?w=320&v=1", "http://cdn/b", "/uploads/p?w=640&v=1", null, "/uploads/t?x", null),
            listOf(art.posterAt(), art.wideAt(480), noWide.wideAt(640), noWide.trueWideAt(), Artwork(null, null, "/uploads/t?x", null).posterAt(), Artwork.from(null).wideAt()))

        val adapter = CardAdapter(wide = false, onClick = {}, onFocus = {})
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        // Holders are created and bound by hand on a bare `FrameLayout`, with no `RecyclerView`
        // involved.
        fun bound(p: Int) = adapter.onCreateViewHolder(parent, 0).also { adapter.onBindViewHolder(it, p) }
        adapter.submitTitles(list); adapter.markSeen(setOf("a"))
        // `markSeen` shows the seen mark only on card a.
        assertEquals(listOf(View.VISIBLE, View.GONE), (0..1).map { bound(it).seen.visibility })
        adapter.submitProgress(listOf(Progress(list[0], "p", 30, 60, null), Progress(list[1], "p", 30, null, null)))
        // After `submitProgress`, the first card, with 60 after its 30, shows a bar instead of the
        // seen mark. The second, with null there, shows neither.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE, View.GONE), (0..1).flatMap { bound(it).let { h -> listOf(h.seen.visibility, h.bar.visibility) } })
    }

    @Test fun storeShowsCatalogueAndPayPanelThatBackClosesFirst() {
        Stub.up()
        val store: StoreActivity = open("store")
        val grid = store.view<RecyclerView>(R.id.stGrid)
        Stub.waitUntil { grid.childCount == 4 }
        assertEquals(5, grid.span())
        // The fourth stub item has no from-price, so its price line is hidden.
        assertEquals(listOf("از ۶۵۰۰۰ تومان", "از ۴۸۰۰۰ تومان", "از ۴۰۰۰۰ تومان", null), (0 until 4).map { grid.getChildAt(it).shown(R.id.cardPrice) })

        grid.getChildAt(0).box().performClick()
        val pay = store.view<View>(R.id.stPay)
        // The pay panel shows the item's title, its URL text and the full price with Persian digit
        // grouping.
        assertEquals(listOf(View.VISIBLE, "رشتهٔ طلایی", "shop.example/store/golden-thread-dvd", "۶۵٬۰۰۰ تومان"), listOf(pay.visibility) + listOf(R.id.payTitle, R.id.payUrl, R.id.payPrice).map { pay.shown(it) })
        // The first back only closes the panel; the second finishes the activity.
        back(store)
        assertEquals(listOf(View.GONE, false), listOf(pay.visibility, store.isFinishing))
        back(store)
        assertTrue(store.isFinishing)
    }

    @Test fun aiRowsPlayOnTvOrShowPhonePanelThatBackClosesFirst() {
        Stub.up()
        val ai: AiActivity = open("ai")
        val rows = ai.view<RecyclerView>(R.id.aiRows)
        Stub.waitUntil { rows.childCount > 0 }
        assertEquals(1, rows.adapter!!.itemCount)
        assertEquals("کوتاه‌های هوش مصنوعی", rows.getChildAt(0).shown(R.id.rowTitle))
        val strip = rows.getChildAt(0).findViewById<RecyclerView>(R.id.rowList)
        Stub.waitUntil { strip.childCount == 2 }
        assertEquals(listOf("شهر باران", "پرنده‌های کاغذی"), (0..1).map { strip.getChildAt(it).shown(R.id.cardTitle) })

        strip.getChildAt(0).box().performClick()
        val play = shadowOf(ai).nextStartedActivity
        // The first item plays directly: the intent carries a `directUrl` under the stub base
        // instead of a playable id.
        assertEquals(listOf(PlayerActivity::class.java.name, System.getProperty(Stub.PROP) + "/media/o35ye4scmejvqtia4d5rgn5s7/hls", "شهر باران"),
            listOf(play.component!!.className, play.getStringExtra("directUrl"), play.getStringExtra("title")))

        strip.getChildAt(1).box().performClick()
        // The second item starts nothing and opens the phone panel with its title and URL text
        // instead.
        assertNull(shadowOf(ai).nextStartedActivity)
        val phone = ai.view<View>(R.id.aiPhone)
        assertEquals(listOf(View.VISIBLE, "پرنده‌های کاغذی", "streaming.example/ai-productions/ai-paper-birds"), listOf(phone.visibility) + listOf(R.id.aiPhoneTitle, R.id.aiPhoneUrl).map { phone.shown(it) })
        back(ai)
        assertEquals(listOf(View.GONE, false), listOf(phone.visibility, ai.isFinishing))
        back(ai)
        assertTrue(ai.isFinishing)
    }

    @Test fun storeAndAiShowErrorWithRetryUntilTheServerIsBack() {
        val port = Stub.down()
        val screens = listOf(build(StoreActivity::class.java), build(AiActivity::class.java))
        // Both screens start offline and recover the same way.
        screens.forEach { it.retryOnceBack(port) }
    }

    @Test fun emptyStoreAndAiWithOnlyDroppedRowsShowEmptyTextAndPanelPricesAreGrouped() {
        FakeApi().use { fake ->
            fake.on("/store/titles", """{"data":[]}""").on("/ai-productions", """{"data":{"rows":[{"key":"k"},{"key":"d","items":[{"slug":""},{"title":"t"}]}]}}""")
            System.setProperty(Stub.PROP, fake.base)
            build(StoreActivity::class.java).waitState(R.string.store_empty)
            build(AiActivity::class.java).waitState(R.string.ai_empty)

            // Prices from 7 to 1234567 check digit grouping; 0 reads as no price, so the last
            // panel hides it.
            fake.on("/store/titles", """{"data":${listOf(7, 500, 1000, 94000, 1234567, 0).map { """{"slug":"s$it","posterUrl":"p","fromPriceToman":$it}""" }}}""")
            val priced = build(StoreActivity::class.java)
            val grid = priced.view<RecyclerView>(R.id.stGrid)
            Stub.waitUntil { grid.childCount == 6 }
            val prices = (0 until 6).map {
                grid.getChildAt(it).box().performClick()
                // Each card's panel is opened, read and closed with back before the next click.
                priced.view<View>(R.id.stPay).shown(R.id.payPrice).also { back(priced) }
            }
            assertEquals(listOf("۷ تومان", "۵۰۰ تومان", "۱٬۰۰۰ تومان", "۹۴٬۰۰۰ تومان", "۱٬۲۳۴٬۵۶۷ تومان", null), prices)
        }
    }

    @Test fun storeItemsParseAndDropAndAiItemsPlayOnlyWithHlsUrl() {
        // Zero year, runtime and price read as absent, and the name falls back to `nameEn`.
        // Entries with an empty slug, no poster, or not an object are dropped.
        val items = StoreItem.list(JSONArray("""[{"slug":"a","nameEn":"En","posterUrl":"p","releaseYear":0,"runtimeMinutes":0,"fromPriceToman":0},
            {"slug":"b","name":"نام","posterUrl":"p","releaseYear":2020,"runtimeMinutes":95,"ageRatingCode":"+12","qualities":[{"amountToman":0}]},
            {"slug":"","posterUrl":"p"},{"slug":"c"},"x"]"""))
        assertEquals(listOf("En", "نام"), items.map { it.name })
        assertEquals(listOf(null, null, null, ""), items[0].let { listOf(it.releaseYear, it.runtimeMinutes, it.fromPriceToman, it.metaLine()) })
        assertEquals("۲۰۲۰  ·  ۹۵ دقیقه  ·  +12", items[1].metaLine())
        // A quality priced at 0 also reads as null.
        assertEquals(listOf(null), items[1].qualities.map { it.amountToman })

        // Only a non-empty `hlsUrl` makes an item playable on the TV.
        assertEquals(listOf(true, false, false), listOf("""{"hlsUrl":"h"}""", """{"hlsUrl":""}""", "{}").map { AiItem.from(JSONObject(it)).playableOnTv })
    }
}
