/*
 * Exercises the title detail screen end to end against the stub server, then checks `Repo`'s
 * parsing and gating rules against `FakeApi`'s fixed answers. Each UI test builds the activity
 * through `open`, which blocks in `Stub.waitUntil` until a readiness predicate holds, `ready` by
 * default. Signed-in tests call `Stub.signIn` first, while the guest test expects login toasts.
 * The `Repo` tests run inside `fake`, which points `AppInfo` at a fresh `FakeApi` and runs the
 * suspend block with `runBlocking`.
 */
package ir.zalbebex.tv

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ir.zalbebex.shared.core.AppInfo
import ir.zalbebex.shared.core.Session
import ir.zalbebex.shared.data.RatingSummary
import ir.zalbebex.shared.data.Repo
import ir.zalbebex.tv.Stub.view
import ir.zalbebex.tv.Stub.text
import ir.zalbebex.tv.ui.common.CardAdapter
import ir.zalbebex.tv.ui.detail.DetailActivity
import ir.zalbebex.tv.ui.home.HomeActivity
import ir.zalbebex.tv.ui.home.RowAdapter
import ir.zalbebex.tv.ui.player.PlayerActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowToast

/** Title detail and its watchlist, rating, comment and seen marks against the stub; then Repo's rules for them. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class DetailTest {
    /**
     * The stub's film and series whose detail screens most of these tests open.
     */
    private val kooch = "ujzde8gxd6ncf10epf91dhodz"
    private val series = "ns6puq80idw3706i8j76b2laj"
    /**
     * A getter, so each use reads the application of the current Robolectric environment rather
     * than one captured at construction.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    // Its whole load has landed (the watchlist state and seen mark come last), so a click does not race it.
    private val ready: (DetailActivity) -> Boolean = { Stub.jobsDone(it) && it.text(R.id.dRating).isNotEmpty() && it.view<View>(R.id.stateBox).visibility == View.GONE }

    @Before fun reset() = Stub.resetSingletons()
    @After fun settle() = Stub.settle()

    /**
     * Both overloads block until the `until` predicate holds; the id form builds its intent with
     * `DetailActivity.intent` and an empty third argument.
     */
    private fun open(id: String, until: (DetailActivity) -> Boolean = ready) = open(DetailActivity.intent(app, id, ""), until)
    private fun open(intent: Intent, until: (DetailActivity) -> Boolean = ready): DetailActivity =
        Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get().also { Stub.waitUntil { until(it) } }
    /**
     * Scrolls to position `i` and waits for its holder, since `RecyclerView` has none for
     * positions not laid out; `at` instead returns null at once.
     */
    private fun RecyclerView.item(i: Int): View {
        scrollToPosition(i); Stub.waitUntil { findViewHolderForAdapterPosition(i) != null }
        return findViewHolderForAdapterPosition(i)!!.itemView
    }
    private fun RecyclerView.at(i: Int) = findViewHolderForAdapterPosition(i)?.itemView
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Robolectric's `nextStartedActivity` removes the intent it returns, so each call consumes
     * one, and a click that started nothing reads as null.
     */
    private fun next(a: DetailActivity): Intent? = shadowOf(a).nextStartedActivity
    /**
     * Waits until home's jobs are done and its rows have children, so `fromHome` can click a
     * laid-out card.
     */
    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup()
        .also { c -> Stub.waitUntil { Stub.jobsDone(c.get()) && c.get().view<RecyclerView>(R.id.rows).childCount > 0 } }
    /** Opens the first card of home's [row] (kooch in the top-10 row). */
    private fun fromHome(h: HomeActivity, row: Int): DetailActivity {
        // Walks home rows, then the chosen row's strip, then its first card, waiting at each level
        // through `item` before clicking `cardBox`.
        h.view<RecyclerView>(R.id.rows).item(row).findViewById<RecyclerView>(R.id.rowList).item(0).findViewById<View>(R.id.cardBox).performClick()
        // Robolectric records started intents without launching them, so the intent is replayed
        // into a new `DetailActivity` here.
        return open(shadowOf(h).nextStartedActivity)
    }
    /**
     * Sends a down and then an up event, so a handler acting on either edge sees one full press.
     */
    private fun key(a: DetailActivity, code: Int) {
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code)); a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
    }

    @Test fun filmShowsMetaPlaysAndListsSimilarRatingAndComments() {
        Stub.up()
        // Waits on the comments list and the similar strip directly, because `ready` covers only
        // the rating line and the state box.
        val d = open(kooch) { it.view<ViewGroup>(R.id.dComments).childCount > 0 && it.view<View>(R.id.dSimilar).visibility == View.VISIBLE }
        assertEquals("کوچ", d.text(R.id.dTitle))
        // The meta line joins year, runtime, age rating and genres with a middle dot between two
        // spaces on each side, in Persian digits.
        assertEquals("۲۰۲۱  ·  ۱ ساعت و ۴۲ دقیقه  ·  +12  ·  خانوادگی، درام", d.text(R.id.dMeta))
        assertTrue(d.text(R.id.dDesc).startsWith("ایلی در راه ییلاق"))
        // The rating line gives the average with a Persian decimal separator out of five, then the
        // vote count.
        assertEquals("امتیاز ۴٫۳ از ۵ · ۳ رأی", d.text(R.id.dRating))
        d.view<View>(R.id.btnPlay).performClick()
        val play = next(d)!!
        assertEquals(PlayerActivity::class.java.name, play.component!!.className)
        // The play intent carries the film's chosen playable id and its title, not the title id.
        assertEquals("doc9is0j8ht9lgmxg9edn581u" to "کوچ", play.getStringExtra("playableId") to play.getStringExtra("title"))
        val similar = d.view<RecyclerView>(R.id.dSimilar)
        val cards = similar.adapter as CardAdapter
        assertEquals(listOf("رشتهٔ طلایی", "ساحل کاسپین"), List(cards.itemCount) { cards.titleAt(it)!!.name })
        similar.item(1).findViewById<View>(R.id.cardBox).performClick()
        // The second similar card is the series, seen from its `titleId` extra.
        assertEquals(series, next(d)!!.getStringExtra("titleId"))
        val comments = d.view<ViewGroup>(R.id.dComments)
        // Each comment view is read as author and body joined by a colon, in the order shown.
        assertEquals(listOf("Reza: Beautiful ending.", "مریم: تصویرهای کوه فوق‌العاده بود."),
            List(comments.childCount) { comments.getChildAt(it).run { text(R.id.cmAuthor) + ": " + text(R.id.cmBody) } })
    }

    @Test fun seriesShowsSeasonChipsAndEpisodesPlayingWithUpNext() {
        Stub.up()
        val d = open(series) { it.view<View>(R.id.dEpisodes).visibility == View.VISIBLE }
        val chips = d.view<RecyclerView>(R.id.dSeasons)
        // Season chips are `TextView`s; each is scrolled into view before its label is read.
        assertEquals(listOf("فصل اول", "فصل دوم"), List(chips.adapter!!.itemCount) { (chips.item(it) as TextView).text.toString() })
        val eps = d.view<RecyclerView>(R.id.dEpisodes)
        // An episode's title is numbered, and its meta joins length and synopsis with the same dot
        // separator.
        assertEquals("۱. تور تازه|۴۴ دقیقه  ·  پدر تور تازه‌ای می‌خرد.", eps.item(0).run { text(R.id.epTitle) + "|" + text(R.id.epMeta) })
        val third = eps.item(2)   // no playable: dimmed, not focusable, starts nothing
        assertFalse(third.isFocusable); assertEquals(0.45f, third.alpha)
        third.performClick(); assertNull(next(d))
        d.view<View>(R.id.btnPlay).performClick()
        // Play on a series starts the first episode and passes the following episode as up-next,
        // its title joining series and episode names with a dash.
        val first = next(d)!!
        assertEquals("enthjxjqi3ogz5kok16zv0mwu", first.getStringExtra("playableId"))
        assertEquals("qzj865ufrdl1erbfqfoeqh3av", first.getStringExtra("nextPlayableId"))
        assertEquals("ساحل کاسپین — طوفان", first.getStringExtra("nextTitle"))
        chips.item(1).performClick()
        // Choosing the second season reloads the episode list; waiting for its two episodes keeps
        // the click on the new list.
        Stub.waitUntil { eps.adapter!!.itemCount == 2 }
        eps.item(0).performClick()
        // The first episode of season two gets its own next playable.
        assertEquals("xgy29db8p5qa3e68f7e4qeqpn", next(d)!!.getStringExtra("nextPlayableId"))
    }

    @Test fun offlineShowsErrorAndRetriesAndFilmWithoutPlayableGetsDisabledButton() {
        // `Stub.down` returns a port that `Stub.url` later points the app at, just before retry is
        // pressed.
        val port = Stub.down()
        val d = open(kooch) { it.view<View>(R.id.stateRetry).visibility == View.VISIBLE }
        assertEquals(d.getString(R.string.offline_title), d.text(R.id.stateTitle))
        assertEquals(View.VISIBLE, d.view<View>(R.id.stateBody).visibility)
        Stub.url(port = port)
        d.view<View>(R.id.stateRetry).performClick()
        Stub.waitUntil { d.text(R.id.dTitle) == "کوچ" && d.view<View>(R.id.stateBox).visibility == View.GONE }
        // This stub title has no playable, so the play button is disabled and labelled with
        // `pl_none`.
        val none = open("zfkkibj3j4wj99ibag7i1mnbq")
        assertFalse(none.view<View>(R.id.btnPlay).isEnabled)
        assertEquals(none.getString(R.string.pl_none), none.text(R.id.btnPlay))
    }

    @Test fun watchlistButtonFollowsTheStubAndHomeShowsTheRowOnReturn() {
        Stub.up(); Stub.signIn(app, "list-viewer")
        val c = home()
        val d = fromHome(c.get(), 1)
        val btn = d.view<TextView>(R.id.btnList)
        btn.performClick()
        // The label flips only after the stub answers, so the test waits instead of checking right
        // after the click.
        Stub.waitUntil { btn.text == d.getString(R.string.watchlist_remove) }
        assertEquals(R.drawable.ic_check, shadowOf(btn.compoundDrawablesRelative[0]).createdFromResId)
        // Confirms the server side through a fresh `Repo`, apart from the button's own state.
        assertTrue(runBlocking { Repo(app).inWatchlist(kooch) })
        // Pausing and resuming home makes it load again, after which the first row's first card is
        // the film just added.
        c.pause().resume()
        val rows = c.get().view<RecyclerView>(R.id.rows).adapter as RowAdapter
        Stub.waitUntil { rows.cardAt(0, 0)?.id == kooch }
        btn.performClick()
        // A second click removes it, and the label and the server state both go back.
        Stub.waitUntil { btn.text == d.getString(R.string.watchlist_add) }
        assertFalse(runBlocking { Repo(app).inWatchlist(kooch) })
    }

    @Test fun starsMoveWithDpadAndOkSendsTheScore() {
        Stub.up(); Stub.signIn(app, "rate-viewer")
        val d = open("xkwo886vompzom75wbbr4qmw2")   // not rated yet
        assertEquals(d.getString(R.string.rate_none), d.text(R.id.dRating))
        d.view<View>(R.id.btnRate).performClick()
        Stub.waitUntil { d.view<View>(R.id.dRateBox).hasFocus() }
        // Starting from one lit star, right, right, left, right gives 2, 3, 2, 3. That leaves
        // three stars at full alpha and two at 0.4.
        for (k in listOf(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT)) key(d, k)
        val stars = d.view<ViewGroup>(R.id.dStars)
        assertEquals(listOf(1f, 1f, 1f, 0.4f, 0.4f), List(5) { stars.getChildAt(it).alpha })
        key(d, KeyEvent.KEYCODE_DPAD_CENTER)
        Stub.waitUntil { d.view<View>(R.id.dRateBox).visibility == View.GONE }
        assertEquals(d.getString(R.string.rate_saved), ShadowToast.getTextOfLatestToast())
        // With no earlier votes, the summary becomes an average of 3.0 from one vote, and the rate
        // button shows the user's own score.
        assertEquals("امتیاز ۳٫۰ از ۵ · ۱ رأی", d.text(R.id.dRating))
        assertEquals("۳ / ۵", d.text(R.id.btnRate))
    }

    @Test fun keyboardTypesDeletesRejectsShortAndSendsTheComment() {
        Stub.up(); Stub.signIn(app, "comment-viewer")
        val salt = "sipzz5fk2z9ri19r0wyojfljo"   // no comments yet
        val d = open(salt)
        d.view<View>(R.id.btnComment).performClick()
        val keys = d.view<ViewGroup>(R.id.dKeyboard)
        // The first three children of the action row are space, delete and send, in that order.
        val (space, delete, send) = d.view<ViewGroup>(R.id.dKeyActions).let { a -> List(3) { a.getChildAt(it) } }
        // Key 1, key 0, delete, space: delete removes the letter from key 0, leaving key 1's
        // letter and a space.
        keys.getChildAt(1).performClick(); keys.getChildAt(0).performClick(); delete.performClick(); space.performClick()
        assertEquals("ب ", d.text(R.id.dCommentText))
        // The text is two characters, but only one remains after trimming, so it is rejected with
        // the `comment_short` toast.
        send.performClick()
        assertEquals(d.getString(R.string.comment_short), ShadowToast.getTextOfLatestToast())
        // Adding keys 0 and 1 makes the trimmed text long enough, and the box closes once the
        // comment is sent.
        keys.getChildAt(0).performClick(); keys.getChildAt(1).performClick(); send.performClick()
        Stub.waitUntil { d.view<View>(R.id.dCommentBox).visibility == View.GONE }
        // Reopens the title to read the server's list; the new comment is first, under the
        // signed-in user name.
        val top = open(salt) { it.view<ViewGroup>(R.id.dComments).childCount > 0 }.view<ViewGroup>(R.id.dComments).getChildAt(0)
        assertEquals("comment-viewer: ب اب", top.text(R.id.cmAuthor) + ": " + top.text(R.id.cmBody))
    }

    @Test fun historyMarksDetailAndHomeCardsSeen() {
        Stub.up(); Stub.signIn(app, "seen-viewer")
        // A heartbeat at 30 for the film's playable puts it into this user's history before home
        // loads.
        runBlocking { Repo(app).heartbeat("doc9is0j8ht9lgmxg9edn581u", 30) }
        val c = home()
        val d = fromHome(c.get(), 2)   // a continue row now comes first
        Stub.waitUntil { d.view<View>(R.id.dSeen).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, d.view<View>(R.id.dSeenIcon).visibility)
        c.pause().resume()
        // Looks up a card's seen mark in home row 2 without waiting, returning null while any
        // level is not laid out, so `waitUntil` can poll it.
        fun mark(i: Int) = c.get().view<RecyclerView>(R.id.rows).at(2)?.findViewById<RecyclerView>(R.id.rowList)?.at(i)?.findViewById<View>(R.id.cardSeen)
        Stub.waitUntil { mark(0)?.visibility == View.VISIBLE }
        // The row's second card has no history, so its mark stays gone.
        assertEquals(View.GONE, mark(1)!!.visibility)
    }

    @Test fun guestGetsEachActionsLoginToast() {
        Stub.up()
        val d = open(kooch)
        // Each of the three actions shows its own login toast for a guest, and neither the rating
        // box nor the comment box opens.
        for ((btn, msg) in listOf(R.id.btnList to R.string.watchlist_login, R.id.btnRate to R.string.rate_login, R.id.btnComment to R.string.comment_login)) {
            d.view<View>(btn).performClick()
            assertEquals(d.getString(msg), ShadowToast.getTextOfLatestToast())
        }
        assertEquals(View.GONE, d.view<View>(R.id.dRateBox).visibility)
        assertEquals(View.GONE, d.view<View>(R.id.dCommentBox).visibility)
    }

    // ---- Repo rules, against fixed answers ----
    private val id = "abcdefghij0123456789abcde"
    /**
     * Each `Repo` test gets a new `FakeApi` closed by `use`, with `AppInfo` set to its base URL
     * before the block runs.
     */
    private fun fake(block: suspend (FakeApi, Repo) -> Unit) = FakeApi().use { f ->
        val repo = Repo(app); AppInfo.init(f.base, "t"); runBlocking { block(f, repo) }
    }
    /**
     * Stores a session so that the signed-in paths of `Repo` run.
     */
    private fun signIn() = Session.get(app).save("a", "r", null, null)
    /**
     * Builds a title response with the fixed id; playables and taxonomies are spliced in as raw
     * JSON.
     */
    private fun title(playables: String, tax: String = "{}") =
        """{"data":{"id":"$id","type":"MOVIE","name":"N","taxonomies":$tax,"playables":$playables}}"""

    @Test fun detailRoutesIdOrSlugCollectsGenresAndChoosesPlayable() = fake { f, repo ->
        val tax = """{"genres":[{"name":"درام","slug":"g"}],"categories":[{"name":"درام","slug":"drama"},{"name":"مستند","slug":"doc"}]}"""
        // With a pending first playable and two ready ones, the first READY one, p1, is chosen.
        f.on("/discovery/titles/id/$id", title("""[{"id":"p0","status":"PENDING"},{"id":"p1","status":"READY"},{"id":"p2","status":"READY"}]""", tax))
        val d = repo.detail(id)
        // Genre and category names merge with the repeated name kept once, while slugs come only
        // from categories.
        assertEquals(listOf("درام", "مستند") to listOf("drama", "doc"), d.genres to d.categorySlugs)
        assertEquals("p1", d.playableId)
        // A key not shaped like an id is requested at `/discovery/titles/<key>`. A lone PENDING
        // playable is still used, but PENDING beside FAILED gives none.
        f.on("/discovery/titles/one", title("""[{"id":"only","status":"PENDING"}]"""))
        assertEquals("only", repo.detail("one").playableId)
        f.on("/discovery/titles/two", title("""[{"id":"a","status":"PENDING"},{"id":"b","status":"FAILED"}]"""))
        assertNull(repo.detail("two").playableId)
    }

    @Test fun seasonsAndEpisodesFallBackToPositionAndPreferReady() = fake { f, repo ->
        f.on("/discovery/series/$id/seasons", """{"data":[{"id":"s1"},{"id":"s2","seasonNumber":5},{"id":"s3","seasonNumber":6}]}""")
        f.on("/discovery/seasons/s1/episodes", """{"data":[{"id":"e1","playables":[{"id":"x","status":"PENDING"},{"id":"y","status":"READY"}]},
            {"id":"e2","episodeNumber":7,"playables":[{"id":"z","status":"PENDING"}]},{"id":"e3"}]}""")
        f.on("/discovery/seasons/s2/episodes", """{"data":[{"id":"e4"}]}""")
        f.on("/discovery/seasons/s3/episodes", """{"data":[]}""")
        val seasons = repo.seasons(id)
        assertEquals(listOf(1, 5), seasons.map { it.number })   // s3 has no episodes
        // A missing number falls back to the 1-based position. The first season becomes 1, and
        // episodes read 1, then 7 as given, then 3 for the third place.
        assertEquals(listOf(1, 7, 3), seasons[0].episodes.map { it.number })
        // Each episode takes its READY playable, otherwise its pending one; with no playables the
        // value is null.
        assertEquals(listOf("y", "z", null), seasons[0].episodes.map { it.playableId })
    }

    @Test fun ratingsAndCommentsReadRules() = fake { f, repo ->
        f.on("/titles/$id/ratings/summary", """{"data":{"average":3.5,"count":2}}""")
        f.on("/titles/$id/ratings/me", """{"data":{"score":4}}""")
        assertEquals(RatingSummary(3.5, 2, null), repo.ratings(id))
        // While signed out, the user's own score is never requested.
        assertFalse(f.requests.any { "ratings/me" in it })
        signIn()
        assertEquals(4, repo.ratings(id).mine)
        f.on("/titles/$id/comments", """{"data":[{"id":"1","author":{"name":"A"},"body":"x1"},
            {"id":"2","authorName":"B","body":"x2"},{"id":"3","author":{"name":"C"}},{"id":"4","body":"x4"}]}""")
        val c = repo.comments(id)
        // A comment without a body is dropped; the author comes from `author.name` or from
        // `authorName`.
        assertEquals(listOf("x1", "x2", "x4") to listOf("A", "B"), c.map { it.body } to c.take(2).map { it.author })
        assertTrue(c[2].author.isNotBlank())   // the fixed placeholder name
    }

    @Test fun postCommentNeedsTwoTrimmedCharsAndToggleKeepsStateOnFailure() = fake { f, repo ->
        f.on("/titles/$id/comments", """{"data":{"id":"c"}}""")
        assertFalse(repo.postComment(id, "ok"))   // signed out
        signIn()
        // Padded single letter: after trimming it is one character, so it is rejected before any
        // POST is sent.
        assertFalse(repo.postComment(id, "  a  "))
        assertFalse(f.requests.any { it.startsWith("POST") })
        // Two trimmed characters are enough.
        assertTrue(repo.postComment(id, "  ab "))
        // Both watchlist routes answer 500.
        f.on("/user-library/watchlist/items", "{}", 500).on("/user-library/watchlist/items/$id", "{}", 500)
        // The returned state is the opposite of the one asked for: a failed add reports not
        // listed, and a failed removal reports still listed.
        assertFalse(repo.toggleWatchlist(id, true))
        assertTrue(repo.toggleWatchlist(id, false))
    }
}
