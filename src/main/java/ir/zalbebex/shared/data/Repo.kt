/*
 * Fetches catalog, account and playback data as JSON through Http and maps it into the app's model
 * types, such as Rail, TitleCard, TitleDetail and PlaybackPlan. Calls that act for the viewer pass
 * the access token from the shared Session, and most viewer-only calls return an empty, false or
 * default result without any request when there is no token. Many calls swallow every exception
 * and fall back to an empty or default value, while browse, search, detail, seasons, episodes,
 * store, storeItem and aiRows let Http errors reach the caller. home and menu each fetch the same
 * TV page, seasons calls episodes once per season, and prepare turns access refusals into a Gate
 * through gateOf.
 */
package ir.zalbebex.shared.data

import android.content.Context
import ir.zalbebex.shared.core.Http
import ir.zalbebex.shared.core.Session
import ir.zalbebex.shared.core.optStringOrNull
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject

/**
 * Data access for the TV app: home rows, menu, browse, search, detail, seasons/episodes, playback,
 * watchlist, history, ratings, comments, subscription, store and AI productions, all over [Http].
 */
class Repo(private val context: Context) {
    /**
     * The token is not stored here: token() asks the session again on every call, and a null
     * result is treated throughout as signed out.
     */
    private val session = Session.get(context)
    private suspend fun token() = session.accessToken()
    companion object {
        // Section types that home accepts as poster rails; a section of any other type is skipped.
        private val SECTION_TYPES = setOf("RAIL", "GRID", "FEATURED", "TOP_10", "HERO")
        // Canonical 8-4-4-4-12 hexadecimal form, in either letter case.
        private val UUID_RE = Regex("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$")
        // Accepts 20 to 32 lowercase letters or digits, with no separators.
        private val CUID_RE = Regex("^[a-z0-9]{20,32}$")
    }
    /**
     * Chooses detail's route: a hexadecimal 8-4-4-4-12 value goes to the id path, while a
     * hyphenated slug such as "some-title" fails both patterns and goes to the slug path.
     */
    private fun looksLikeId(s: String) = UUID_RE.matches(s) || CUID_RE.matches(s)

    // ---- Home rows (the curated TV page; /discovery/home as a fallback) ----
    suspend fun home(maxRows: Int = 10, maxItemsPerRow: Int = 20): List<Rail> {
        // Rails are built from the curated TV page first; if that request throws or yields no
        // usable rail, the list stays empty and the older feed below is used.
        val rails = mutableListOf<Rail>()
        try {
            val page = Http.get("/discovery/pages/tv?device=TV")
            val sections = page.optJSONArray("sections") ?: JSONArray()
            for (i in 0 until sections.length()) {
                val s = sections.optJSONObject(i) ?: continue
                // The menu section is excluded here because menu() reads it separately.
                if (s.optString("key") == "menu" || s.optString("type") !in SECTION_TYPES) continue   // Menu is its own nav, not a poster rail
                val cards = mutableListOf<TitleCard>()
                val items = s.optJSONArray("items") ?: continue
                for (j in 0 until items.length()) {
                    val item = items.optJSONObject(j) ?: continue
                    if (item.optString("itemType") != "TITLE") continue   // only title tiles become cards
                    val d = item.optJSONObject("data") ?: continue
                    val card = TitleCard.from(d)
                    // A card needs a non-empty id and a non-null posterAt(); tiles failing either
                    // check are dropped silently.
                    if (card.id.isNotEmpty() && card.art.posterAt() != null) cards += card
                }
                // Rails that end up with no cards are dropped, a missing title becomes "", and
                // each rail keeps at most maxItemsPerRow cards.
                if (cards.isNotEmpty()) rails += Rail(s.optString("key"), s.optStringOrNull("title") ?: "", cards.take(maxItemsPerRow))
            }
        } catch (_: Exception) { /* fall through to the old feed */ }
        // The fallback runs only when the curated page gave no rail. It sits outside the try, so
        // its failure reaches the caller. Either way at most maxRows rails are returned: 14 usable
        // sections with the default of 10 give the first 10.
        if (rails.isNotEmpty()) return rails.take(maxRows)
        val data = Http.get("/discovery/home")
        val arr = data.optJSONArray("rails") ?: JSONArray()
        for (i in 0 until arr.length()) {
            val r = arr.optJSONObject(i) ?: continue
            // The fallback applies no poster check of its own; filtering is whatever
            // TitleCard.list does.
            val cards = TitleCard.list(r.optJSONArray("items"))
            if (cards.isNotEmpty()) rails += Rail(r.optString("key"), r.optStringOrNull("title") ?: "", cards.take(maxItemsPerRow))
        }
        return rails.take(maxRows)
    }

    // ---- Menu (the "menu" section of the same TV page) ----
    suspend fun menu(): List<MenuEntry> {
        // Fetches the same TV page as home in a separate request; any failure yields an empty
        // menu.
        return try {
            val page = Http.get("/discovery/pages/tv?device=TV")
            val sections = page.optJSONArray("sections") ?: return emptyList()
            for (i in 0 until sections.length()) {
                val s = sections.optJSONObject(i) ?: continue
                // Only the first section keyed "menu" is read; the return inside the loop ends the
                // search there.
                if (s.optString("key") != "menu") continue
                val items = s.optJSONArray("items") ?: return emptyList()
                val out = mutableListOf<MenuEntry>()
                for (j in 0 until items.length()) {
                    // Entries missing data, label or url are skipped, and MenuEntry.from may also
                    // reject an entry by returning null.
                    val d = items.optJSONObject(j)?.optJSONObject("data") ?: continue
                    val label = d.optStringOrNull("label") ?: continue
                    val url = d.optStringOrNull("url") ?: continue
                    MenuEntry.from(label, url, d.optJSONObject("metadata"))?.let { out += it }
                }
                return out
            }
            emptyList()
        } catch (_: Exception) { emptyList() }
    }

    // ---- Continue watching (signed-in only; [] for guests) ----
    suspend fun continueWatching(): List<Progress> {
        // Guests get an empty list without a request being made.
        val tok = token() ?: return emptyList()
        return try {
            val arr = Http.getArray("/viewing-activity/continue-watching?perPage=12", tok)
            val out = mutableListOf<Progress>()
            for (i in 0 until arr.length()) {
                val row = arr.optJSONObject(i) ?: continue
                val t = row.optJSONObject("title") ?: continue
                val card = TitleCard.from(t)
                if (card.id.isEmpty() || card.art.posterAt() == null) continue
                // Position is kept as sent (0 when missing), while a zero or missing duration or
                // episode number becomes null.
                out += Progress(card, row.optStringOrNull("playableId"), row.optInt("positionSeconds"), row.optInt("durationSeconds").takeIf { it > 0 }, row.optInt("episodeNumber").takeIf { it > 0 })
            }
            out
        } catch (_: Exception) { emptyList() }
    }

    // ---- Discovery filtering: type + taxonomy category + paging ----
    suspend fun browse(type: String?, categorySlug: String?, page: Int = 1): List<TitleCard> {
        // Always sorted by latest, 50 per page; page starts at 1 by default.
        val sb = StringBuilder("/discovery/titles?sort=latest&page=$page&perPage=50")
        // The type value is appended as given, while the category slug is encoded.
        if (!type.isNullOrEmpty()) sb.append("&type=").append(type)
        if (!categorySlug.isNullOrEmpty()) sb.append("&vocabularyKey=categories&taxonomySlug=").append(Http.enc(categorySlug))
        // token() may be null here; the request is still made, so browsing works signed out.
        return TitleCard.list(Http.getArray(sb.toString(), token()))
    }

    // ---- Search ----
    suspend fun search(query: String): List<TitleCard> = if (query.isBlank()) emptyList() else TitleCard.list(Http.getArray("/discovery/search?q=" + Http.enc(query.trim()), token()))

    // ---- Detail (by slug or id) ----
    suspend fun detail(idOrSlug: String): TitleDetail {
        // Failures in this method are not caught and reach the caller.
        val tok = token()
        // A hexadecimal 8-4-4-4-12 value uses the id route unencoded; anything else is treated as
        // a slug and encoded.
        val path = if (looksLikeId(idOrSlug)) "/discovery/titles/id/$idOrSlug" else "/discovery/titles/${Http.enc(idOrSlug)}"
        val d = Http.get(path, tok)
        val card = TitleCard.from(d)
        val genres = mutableListOf<String>(); val catSlugs = mutableListOf<String>()
        // Genres collects names from both the genres and categories lists without duplicates,
        // while catSlugs gets only category slugs. Example: genres [Drama] and categories
        // [Drama/drama, Kids/kids] give genres [Drama, Kids] and catSlugs [drama, kids].
        d.optJSONObject("taxonomies")?.let { tx -> for (v in listOf("genres", "categories")) { val ja = tx.optJSONArray(v) ?: continue; for (i in 0 until ja.length()) { val o = ja.optJSONObject(i) ?: continue; o.optStringOrNull("name")?.let { if (it !in genres) genres += it }; if (v == "categories") o.optStringOrNull("slug")?.let { catSlugs += it } } } }
        var playableId: String? = null
        // The first READY playable wins and ends the scan; a lone playable is taken whatever its
        // status. Several playables with none READY leave playableId null.
        d.optJSONArray("playables")?.let { pl -> for (i in 0 until pl.length()) { val o = pl.optJSONObject(i) ?: continue; if (o.optString("status") == "READY" || pl.length() == 1) { playableId = o.optStringOrNull("id"); if (o.optString("status") == "READY") break } } }
        // A missing seasonSummary gives a season count of 0.
        return TitleDetail(card, d.optStringOrNull("description"), d.optStringOrNull("tagline"), genres, playableId, d.optJSONObject("seasonSummary")?.optInt("seasonCount") ?: 0, catSlugs)
    }

    // ---- Series drill: seasons then episodes ----
    suspend fun seasons(titleId: String): List<Season> {
        // Makes one request for the list and then one per season, in sequence, so 6 seasons cost 7
        // requests; any failure aborts the whole call.
        val arr = Http.getArray("/discovery/series/$titleId/seasons", token())
        val out = mutableListOf<Season>()
        for (i in 0 until arr.length()) {
            val s = arr.optJSONObject(i) ?: continue
            val id = s.optStringOrNull("id") ?: continue
            // A missing seasonNumber falls back to the 1-based position, so the third entry
            // becomes season 3.
            val sNum = s.optInt("seasonNumber", i + 1)
            val eps = episodes(id)   // a season without episodes is not shown
            if (eps.isNotEmpty()) out += Season(id, sNum, s.optStringOrNull("name") ?: "", eps)
        }
        return out
    }
    suspend fun episodes(seasonId: String): List<Episode> {
        val arr = Http.getArray("/discovery/seasons/$seasonId/episodes", token())
        val out = mutableListOf<Episode>()
        for (i in 0 until arr.length()) {
            val e = arr.optJSONObject(i) ?: continue
            val id = e.optStringOrNull("id") ?: continue
            var play: String? = null
            // Unlike detail, a non-ready playable is kept as a fallback: [PENDING a, READY b]
            // gives b, and [PENDING a, PENDING c] gives a.
            e.optJSONArray("playables")?.let { pl -> for (k in 0 until pl.length()) { val o = pl.optJSONObject(k) ?: continue; if (o.optString("status") == "READY") { play = o.optStringOrNull("id"); break }; if (play == null) play = o.optStringOrNull("id") } }
            // episodeNumber falls back to the 1-based position; a zero runtime becomes null.
            out += Episode(id, seasonId, e.optInt("episodeNumber", i + 1), e.optStringOrNull("name") ?: "", e.optStringOrNull("shortDescription"), e.optInt("runtimeSeconds").takeIf { it > 0 }, Artwork.from(e.optJSONObject("images")), play)
        }
        return out
    }

    // ---- Playback: resolves a playable into streams and tracks, or the gate that blocks it ----
    suspend fun prepare(playableId: String): PlaybackPlan {
        val tok = token()
        val d = try {
            Http.get("/playback/playables/$playableId/prepare", tok)
        } catch (e: Http.HttpFailure) {
            // 401 and 403 become a plan with empty url, format and track lists, plus a gate read
            // from the error message. Other HttpFailure codes and any other exception type
            // propagate.
            if (e.code == 403 || e.code == 401) return PlaybackPlan("", "", emptyList(), emptyList(), emptyList(), null, gateOf(e.message))
            throw e
        }
        // allowed is assumed true when absent. When refused, requiresLogin wins as LOGIN;
        // otherwise the reason text is mapped, and a missing reason falls back to SUBSCRIPTION.
        d.optJSONObject("access")?.let { a -> if (!a.optBoolean("allowed", true)) { val g = if (a.optBoolean("requiresLogin")) Gate.LOGIN else gateOf(a.optStringOrNull("reason")) ?: Gate.SUBSCRIPTION; return PlaybackPlan("", "", emptyList(), emptyList(), emptyList(), null, g) } }
        val pb = d.optJSONObject("playback"); val av = d.optJSONObject("available")
        val ren = mutableListOf<Rendition>(); val aud = mutableListOf<AudioTrack>(); val sub = mutableListOf<SubtitleTrack>()
        // Renditions without a url are skipped; zero height or bitrate becomes null.
        av?.optJSONArray("renditions")?.let { a -> for (i in 0 until a.length()) { val o = a.optJSONObject(i) ?: continue; o.optStringOrNull("url")?.let { ren += Rendition(o.optString("id"), o.optString("qualityLabel"), o.optString("format"), it, o.optInt("height").takeIf { h -> h > 0 }, o.optInt("bitrate").takeIf { b -> b > 0 }) } } }
        // The track label falls back to the language code when no label is sent.
        av?.optJSONArray("audioTracks")?.let { a -> for (i in 0 until a.length()) { val o = a.optJSONObject(i) ?: continue; aud += AudioTrack(o.optString("id"), o.optString("languageCode"), o.optStringOrNull("label") ?: o.optString("languageCode"), o.optBoolean("isDefault")) } }
        av?.optJSONArray("subtitleTracks")?.let { a -> for (i in 0 until a.length()) { val o = a.optJSONObject(i) ?: continue; o.optStringOrNull("url")?.let { sub += SubtitleTrack(o.optString("id"), o.optString("languageCode"), o.optStringOrNull("label") ?: o.optString("languageCode"), o.optString("format"), it, o.optBoolean("isDefault"), o.optBoolean("isForced")) } } }
        // The main stream url and format default to "", a zero duration becomes null, and a null
        // gate marks the plan as playable.
        return PlaybackPlan(pb?.optStringOrNull("url") ?: "", pb?.optString("format") ?: "", ren, aud, sub, d.optJSONObject("playable")?.optInt("durationSeconds")?.takeIf { it > 0 }, null)
    }

    /** Reports the current playback position; skipped when signed out, failures are ignored. */
    suspend fun heartbeat(playableId: String, positionSeconds: Int) {
        val tok = token() ?: return
        try { Http.post("/playback/playables/$playableId/sessions", JSONObject().put("positionSeconds", positionSeconds), tok) } catch (_: Exception) {}
    }

    // ---- Watchlist: the signed-in viewer's saved titles ----
    suspend fun watchlist(): List<TitleCard> {
        val tok = token() ?: return emptyList()
        // The list is read from "items", or from "data" when "items" is absent.
        return try { val r = Http.get("/user-library/watchlist?perPage=40", tok); TitleCard.list(r.optJSONArray("items") ?: r.optJSONArray("data")) } catch (_: Exception) { emptyList() }
    }
    suspend fun inWatchlist(titleId: String): Boolean {
        val tok = token() ?: return false
        // A failed check is reported as false, the same as not being in the list.
        return try { val r = Http.get("/user-library/watchlist/check/$titleId", tok); r.optBoolean("inWatchlist") } catch (_: Exception) { false }
    }
    /** Adds or removes the title; returns whether it is in the watchlist afterwards. */
    suspend fun toggleWatchlist(titleId: String, add: Boolean): Boolean {
        val tok = token() ?: return false
        return try {
            // On failure the result is !add, the state before the change: a failed add reports
            // false and a failed remove reports true.
            if (!add) { Http.delete("/user-library/watchlist/items/$titleId", tok); false }
            else { Http.post("/user-library/watchlist/items", JSONObject().put("titleId", titleId), tok); true }
        } catch (_: Exception) { !add }
    }

    // ---- Viewing history: the signed-in viewer's watched title ids ----
    suspend fun seenTitleIds(): Set<String> {
        val tok = token() ?: return emptySet()
        return try {
            val a = Http.getArray("/viewing-activity/history?perPage=100", tok)
            // The id comes from the nested title, else from titleId; rows with neither are
            // skipped, and the set removes repeat views. Only the first 100 history rows are
            // requested.
            buildSet { for (i in 0 until a.length()) { val o = a.optJSONObject(i) ?: continue; add(o.optJSONObject("title")?.optStringOrNull("id") ?: o.optStringOrNull("titleId") ?: continue) } }
        } catch (_: Exception) { emptySet() }
    }

    // ---- Ratings: the public summary plus the signed-in viewer's own score ----
    suspend fun ratings(titleId: String): RatingSummary {
        val summary = try {
            // The summary is requested without a token, so it loads for guests; a NaN average is
            // turned into 0.0 and any failure gives an empty summary.
            val r = Http.get("/titles/$titleId/ratings/summary")
            RatingSummary(r.optDouble("average", 0.0).takeIf { !it.isNaN() } ?: 0.0, r.optInt("count"), null)
        } catch (_: Exception) { RatingSummary(0.0, 0, null) }
        val tok = token() ?: return summary
        // A zero or missing own score becomes null; if this request fails the public summary is
        // still returned.
        return try { val me = Http.get("/titles/$titleId/ratings/me", tok); summary.copy(mine = me.optInt("score").takeIf { it > 0 }) } catch (_: Exception) { summary }
    }
    /** Submits the viewer's 1..5 stars; false when signed out or the request fails. */
    suspend fun rate(titleId: String, score: Int): Boolean {
        val tok = token() ?: return false
        // The score is clamped before sending: 7 is sent as 5 and 0 as 1.
        return try { Http.put("/titles/$titleId/ratings", JSONObject().put("score", score.coerceIn(1, 5)), tok); true } catch (_: Exception) { false }
    }
    // ---- Comments: readable signed out; rows without a body are skipped ----
    suspend fun comments(titleId: String, limit: Int = 12): List<Comment> {
        return try {
            val tok = token()
            // limit is sent as perPage; the token is optional.
            val arr = Http.getArray("/titles/$titleId/comments?perPage=$limit", tok)
            val out = ArrayList<Comment>(arr.length())
            for (i in 0 until arr.length()) {
                val o = arr.optJSONObject(i) ?: continue
                // The author falls back from author.name to authorName to a fixed default name. A
                // missing body hits continue while the arguments are evaluated, so no Comment is
                // built for that row.
                out += Comment(
                    id = o.optString("id"),
                    author = o.optJSONObject("author")?.optStringOrNull("name")
                        ?: o.optStringOrNull("authorName") ?: "کاربر هزارافسانه",
                    body = o.optStringOrNull("body") ?: continue,
                    createdAt = o.optStringOrNull("createdAt"),
                )
            }
            out
        } catch (_: Exception) { emptyList() }
    }
    /** Posts a comment; false when signed out, shorter than 2 characters, or the request fails. */
    suspend fun postComment(titleId: String, body: String): Boolean {
        val tok = token() ?: return false
        // Length is checked after trimming: " a " becomes "a", length 1, and returns false with no
        // request; the trimmed text is what is posted.
        if (body.trim().length < 2) return false
        return try { Http.post("/titles/$titleId/comments", JSONObject().put("body", body.trim()), tok); true } catch (_: Exception) { false }
    }

    // ---- Subscription status: the viewer's own plan ----
    suspend fun subscription(): SubscriptionState {
        // Signed-out viewers get an inactive state with every other field null.
        val tok = token() ?: return SubscriptionState(false, null, null, null)
        return try {
            val arr = Http.getArray("/commerce/subscriptions", tok)
            var best: SubscriptionState? = null
            for (i in 0 until arr.length()) {
                val s = arr.optJSONObject(i) ?: continue
                val active = s.optString("status").uppercase() == "ACTIVE"
                val end = s.optStringOrNull("endsAt")
                val days = daysUntil(end)
                // A grant counts as running only when its status is ACTIVE (any case) and its end
                // date has not passed; a missing end date counts as open-ended.
                val runs = active && (days == null || days >= 0)
                // endsAt is cut to its date part. Among inactive grants, daysLeft -3 beats -10,
                // and a null daysLeft counts as -9999.
                val c = SubscriptionState(runs, s.optJSONObject("subscriptionPlan")?.optStringOrNull("name"), end?.take(10), days)
                // The most relevant grant wins: a RUNNING plan over a finished one, else the latest end.
                if (best == null || (c.active && !best.active) || (c.active == best.active && (c.daysLeft ?: -9999) > (best.daysLeft ?: -9999))) best = c
            }
            best ?: SubscriptionState(false, null, null, null)
        } catch (_: Exception) { SubscriptionState(false, null, null, null) }
    }
    /**
     * Only the yyyy-MM-dd part is parsed, as UTC midnight. Dividing milliseconds by a day
     * truncates toward zero: with the end 12 hours away or 12 hours past, the result is 0, so the
     * grant still counts as running.
     */
    private fun daysUntil(iso: String?): Int? {
        if (iso == null) return null
        val d = iso.take(10)
        return try {
            // A new formatter is made for each call because SimpleDateFormat keeps internal state
            // and is not safe to share across threads.
            val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
            val end = fmt.parse(d) ?: return null
            ((end.time - System.currentTimeMillis()) / (24L * 3600L * 1000L)).toInt()
        } catch (_: Exception) { null }
    }

    // ---- Store: the public catalog ----
    suspend fun store(limit: Int = 40): List<StoreItem> = StoreItem.list(Http.getArray("/store/titles?limit=$limit"))
    /**
     * Both store calls are made without a token, and their failures reach the caller.
     */
    suspend fun storeItem(slug: String): StoreItem = StoreItem.from(Http.get("/store/titles/${Http.enc(slug)}"))

    // ---- AI productions: the editorial rows; items without a slug are skipped ----
    suspend fun aiRows(): List<AiRow> {
        val data = Http.get("/ai-productions")
        val rows = data.optJSONArray("rows") ?: return emptyList()
        return (0 until rows.length()).mapNotNull { i ->
            val r = rows.optJSONObject(i) ?: return@mapNotNull null
            val items = r.optJSONArray("items") ?: return@mapNotNull null
            // Items with an empty slug are dropped, and a row with no remaining items is dropped
            // as well; a missing label becomes "".
            val flyers = (0 until items.length()).mapNotNull { j -> items.optJSONObject(j)?.let { AiItem.from(it) }?.takeIf { it.slug.isNotEmpty() } }
            if (flyers.isEmpty()) null else AiRow(r.optString("key"), r.optStringOrNull("label") ?: "", flyers)
        }
    }

    /** Maps a gate code or reason text to the [Gate] it stands for. */
    private fun gateOf(code: String?): Gate? = when {
        // Checks run in order and ignore case, so a text naming both LOGIN and SUBSCRIPTION maps
        // to SUBSCRIPTION. Any other non-null text also gives SUBSCRIPTION; only null gives null.
        code == null -> null
        code.contains("SUBSCRIPTION", true) -> Gate.SUBSCRIPTION
        code.contains("LOGIN", true) || code.contains("UNAUTH", true) -> Gate.LOGIN
        code.contains("PURCHASE", true) || code.contains("RENT", true) -> Gate.PURCHASE
        else -> Gate.SUBSCRIPTION
    }
}
