/*
 * Shows one title's detail screen on a TV remote and handles the viewer's actions on it. onCreate
 * sets up the lists and buttons, then load fetches the detail on the IO dispatcher and renders it.
 * For series, load also waits for the seasons before it starts the similar-titles and engagement
 * coroutines. The rating box and comment box are overlays shown and hidden by visibility.
 * dispatchKeyEvent drives the rating box, and a built-in keyboard fills the commentText buffer.
 * Other screens open this one through the companion intent, which passes the title id and name as
 * extras.
 */
package ir.zalbebex.tv.ui.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import ir.zalbebex.shared.core.Session
import ir.zalbebex.shared.data.Comment
import ir.zalbebex.shared.data.Img
import ir.zalbebex.shared.data.RatingSummary
import ir.zalbebex.shared.data.Repo
import ir.zalbebex.shared.data.Season
import ir.zalbebex.shared.data.TitleDetail
import ir.zalbebex.shared.data.faDigits
import ir.zalbebex.tv.R
import ir.zalbebex.tv.core.TvConfig
import ir.zalbebex.tv.databinding.ActivityDetailBinding
import ir.zalbebex.tv.ui.common.CardAdapter
import ir.zalbebex.tv.ui.common.TopBar
import ir.zalbebex.tv.ui.common.TvActivity
import ir.zalbebex.tv.ui.common.dp
import ir.zalbebex.tv.ui.common.loadArt
import ir.zalbebex.tv.ui.common.tuneForRemote
import ir.zalbebex.tv.ui.player.PlayerActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Title detail: backdrop, meta, description and primary play action, seasons and episodes for
 * series, similar titles, and the watchlist / rate / comment row.
 */
class DetailActivity : TvActivity() {

    /**
     * Assigned in onCreate before any other method reads a view; every render method goes through
     * it.
     */
    private lateinit var b: ActivityDetailBinding
    lateinit var repo: Repo
    private lateinit var config: TvConfig
    private lateinit var session: Session

    /**
     * Comes from the intent extra and is empty when the extra is missing; outside code can read it
     * but not set it.
     */
    var titleId: String = ""
        private set
    private var detail: TitleDetail? = null
    private var seasons: List<Season> = emptyList()
    /**
     * Index into seasons, changed by the season row's click callback; renderEpisodes does nothing
     * if it falls out of range.
     */
    private var activeSeason = 0
    private var rating: RatingSummary? = null
    /**
     * Selected star count, kept in 1..5 by dispatchKeyEvent. It defaults to 5 and is replaced by
     * the viewer's own score in renderRating, so the rating box opens on the saved score.
     */
    private var starCursor = 5
    /**
     * Mirrors the server's watchlist state. toggleList sends its negation and then stores whatever
     * the repo returns.
     */
    var inList = false

    /**
     * Typing buffer for the on-screen keyboard. openComment clears it and appendComment caps it at
     * 2000 chars.
     */
    private val commentText = StringBuilder()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityDetailBinding.inflate(layoutInflater)
        setContentView(b.root)

        repo = Repo(this)
        config = TvConfig.current(this)
        session = Session.get(this)
        titleId = intent.getStringExtra(EX_ID).orEmpty()

        // The passed name shows at once, before the network detail arrives; render later
        // overwrites it with the card name.
        b.dTitle.text = intent.getStringExtra(EX_NAME).orEmpty()

        b.dSeasons.tuneForRemote()
        b.dSeasons.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        b.dEpisodes.tuneForRemote()
        b.dEpisodes.layoutManager = LinearLayoutManager(this)
        b.dEpisodes.isNestedScrollingEnabled = false
        // "More like this" row; each card opens that title's own detail.
        b.dSimilar.tuneForRemote()
        b.dSimilar.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        b.dSimilar.isNestedScrollingEnabled = false
        TopBar.attach(this, b.topBar, "")
        wireEngagement()

        load()
    }

    /**
     * Shows the loading state, then runs detail, seasons, similar and engagement in that order.
     * Only failures in the detail or seasons fetch reach the catch, which shows a retry button
     * that calls load again.
     */
    private fun load() {
        b.stateBox.visibility = View.VISIBLE
        b.stateRetry.visibility = View.GONE
        b.stateTitle.setText(R.string.loading)

        scope.launch {
            try {
                val d = withContext(Dispatchers.IO) { repo.detail(titleId) }
                detail = d
                render(d)
                if (d.card.isSeries) {
                    seasons = withContext(Dispatchers.IO) { repo.seasons(d.card.id) }
                    renderSeasons()
                }
                // Both calls launch their own coroutines and return at once. The state box
                // therefore hides without waiting for them, and their exceptions are not caught by
                // this try.
                loadSimilar(d)
                loadEngagement(d.card.id)
                b.stateBox.visibility = View.GONE
                // Posting defers the focus request until the button has been laid out.
                b.btnPlay.post { b.btnPlay.requestFocus() }
            } catch (e: Exception) {
                b.stateTitle.setText(R.string.offline_title)
                // Falls back to the exception's class name when it has no message.
                b.stateBody.text = getString(R.string.error_detail, e.message ?: e.javaClass.simpleName)
                b.stateBody.visibility = View.VISIBLE
                b.stateRetry.visibility = View.VISIBLE
                b.stateRetry.setOnClickListener { load() }
                b.stateRetry.post { b.stateRetry.requestFocus() }
            }
        }
    }

    private fun render(d: TitleDetail) {
        b.backdrop.loadArt(d.card.art.wideAt(Img.HERO))
        b.dTitle.text = d.card.name
        // Joins up to two parts with a middle dot: the meta line if it is not blank, and the first
        // three genres joined by the Persian comma. For example, genres a, b, c, d give "a، b، c".
        b.dMeta.text = buildList {
            d.card.metaLine().takeIf { it.isNotBlank() }?.let { add(it) }
            if (d.genres.isNotEmpty()) add(d.genres.take(3).joinToString("، "))
        }.joinToString("  ·  ")
        // The first non-null of the three wins. A blank description still beats the tagline, and
        // the view is then hidden.
        val desc = d.description ?: d.tagline ?: d.card.shortDescription
        b.dDesc.text = desc.orEmpty()
        b.dDesc.visibility = if (desc.isNullOrBlank()) View.GONE else View.VISIBLE

        if (d.card.isSeries) {
            // If the seasons have not loaded yet, playFirstEpisode finds none and does nothing.
            b.btnPlay.setOnClickListener { playFirstEpisode() }
        } else {
            val pid = d.playableId
            // A non-series title with no playable id gets a dimmed, disabled button with a "none"
            // label.
            if (pid == null) {
                b.btnPlay.isEnabled = false
                b.btnPlay.alpha = 0.5f
                b.btnPlay.setText(R.string.pl_none)
            } else {
                b.btnPlay.setOnClickListener {
                    startActivity(PlayerActivity.intent(this, pid, d.card.name))
                }
            }
        }
    }

    private fun loadSimilar(d: TitleDetail) {
        // Only the first category slug is used. With no slug the similar row stays hidden.
        val genre = d.categorySlugs.firstOrNull() ?: return
        scope.launch {
            val similar = withContext(Dispatchers.IO) { fetchSimilar(genre) }
                .filterNot { it.id == d.card.id }.take(20)
            if (similar.isEmpty()) return@launch
            b.dSimilar.adapter = CardAdapter(wide = false,
                onClick = { i ->
                    val card = similar[i]
                    startActivity(Companion.intent(this@DetailActivity, card.id, card.name))
                },
                onFocus = {},
            ).also { it.submitTitles(similar) }
            b.dSimilarTitle.visibility = View.VISIBLE
            b.dSimilar.visibility = View.VISIBLE
        }
    }

    private fun wireEngagement() {
        b.btnList.setOnClickListener { toggleList() }
        b.btnRate.setOnClickListener { openRate() }
        b.btnComment.setOnClickListener { openComment() }
        b.dRateClose.setOnClickListener { closeRate() }
    }

    /**
     * Rating summary and comments, then, when signed in, watchlist state and whether the title
     * was seen.
     */
    private fun loadEngagement(id: String) {
        // Each step waits for the previous one. Signed-out viewers stop after the comments, so the
        // list button and seen marker keep their defaults.
        scope.launch {
            rating = withContext(Dispatchers.IO) { repo.ratings(id) }
            renderRating()

            val comments = withContext(Dispatchers.IO) { repo.comments(id) }
            renderComments(comments)

            if (!session.isSignedIn()) return@launch
            inList = withContext(Dispatchers.IO) { repo.inWatchlist(id) }
            renderListButton()

            // Fetches the whole seen-title id list and tests it for this id.
            val seen = withContext(Dispatchers.IO) { repo.seenTitleIds() }.contains(id)
            b.dSeen.visibility = if (seen) View.VISIBLE else View.GONE
            b.dSeenIcon.visibility = if (seen) View.VISIBLE else View.GONE
        }
    }

    private fun renderRating() {
        val r = rating ?: return
        // The average is formatted to one decimal, so 4.26 becomes 4.3. Its point is then swapped
        // for the Arabic decimal separator before faDigits converts the digits.
        b.dRating.text = if (r.count > 0) {
            getString(R.string.rate_average, faDigits("%.1f".format(r.average).replace(".", "٫")), faDigits(r.count.toString()))
        } else getString(R.string.rate_none)
        val mine = r.mine
        b.btnRate.setCompoundDrawablesRelativeWithIntrinsicBounds(
            if (mine != null) R.drawable.ic_star else R.drawable.ic_star_off, 0, 0, 0,
        )
        b.btnRate.text = if (mine != null) faDigits("$mine / ۵")
        else getString(R.string.rate_title)
        if (mine != null) starCursor = mine
    }

    /**
     * Clears earlier rows so a repeat call does not stack them, then shows at most six comments.
     */
    private fun renderComments(comments: List<Comment>) {
        b.dComments.removeAllViews()
        if (comments.isEmpty()) {
            b.dCommentsTitle.visibility = View.GONE
            return
        }
        b.dCommentsTitle.visibility = View.VISIBLE
        for (c in comments.take(6)) {
            val row = LayoutInflater.from(this).inflate(R.layout.item_comment, b.dComments, false)
            row.findViewById<TextView>(R.id.cmAuthor).text = c.author
            row.findViewById<TextView>(R.id.cmBody).text = c.body
            b.dComments.addView(row)
        }
    }

    private fun renderListButton() {
        b.btnList.setText(if (inList) R.string.watchlist_remove else R.string.watchlist_add)
        b.btnList.setCompoundDrawablesRelativeWithIntrinsicBounds(
            if (inList) R.drawable.ic_check else R.drawable.ic_add, 0, 0, 0,
        )
    }

    private fun toggleList() {
        // A signed-out viewer only gets a toast. With no detail loaded yet, the click is ignored.
        if (!session.isSignedIn()) { toast(R.string.watchlist_login); return }
        val id = detail?.card?.id ?: return
        scope.launch {
            inList = withContext(Dispatchers.IO) { repo.toggleWatchlist(id, !inList) }
            renderListButton()
        }
    }

    private fun openRate() {
        if (!session.isSignedIn()) { toast(R.string.rate_login); return }
        b.dRateBox.visibility = View.VISIBLE
        renderStars()
        // Posting lets the box become visible before it takes focus, so D-pad keys reach
        // dispatchKeyEvent's rating branch.
        b.dRateBox.post { b.dRateBox.requestFocus() }
    }

    private fun closeRate() {
        b.dRateBox.visibility = View.GONE
        b.btnRate.requestFocus()
    }

    /**
     * Rebuilds all five stars on every change. Stars 1..starCursor are lit and opaque and the rest
     * are off at 40% alpha, so a cursor of 3 lights three.
     */
    private fun renderStars() {
        b.dStars.removeAllViews()
        for (s in 1..5) {
            val star = ImageView(this).apply {
                layoutParams = LinearLayout.LayoutParams(dp(56), dp(56)).apply {
                    marginStart = dp(6); marginEnd = dp(6)
                }
                setImageResource(if (s <= starCursor) R.drawable.ic_star else R.drawable.ic_star_off)
                alpha = if (s <= starCursor) 1f else 0.4f
            }
            b.dStars.addView(star)
        }
    }

    private fun submitRating() {
        val id = detail?.card?.id ?: return
        // The score is captured before launching, so moving the cursor during the request does not
        // change the value sent. If the repo returns false, the box stays open without a message.
        val score = starCursor
        scope.launch {
            if (withContext(Dispatchers.IO) { repo.rate(id, score) }) {
                toast(R.string.rate_saved)
                rating = withContext(Dispatchers.IO) { repo.ratings(id) }
                renderRating()
                closeRate()
            }
        }
    }

    private fun openComment() {
        if (!session.isSignedIn()) { toast(R.string.comment_login); return }
        // Every opening starts from an empty buffer and an empty preview.
        commentText.setLength(0)
        b.dCommentText.text = ""
        b.dCommentBox.visibility = View.VISIBLE
        buildKeyboard()
    }

    private fun closeComment() {
        b.dCommentBox.visibility = View.GONE
        b.btnComment.requestFocus()
    }

    /** On-screen Persian keyboard for typing comments with the remote. */
    private fun buildKeyboard() {
        // Forty keys in ten columns give four rows.
        val letters = listOf(
            "ا", "ب", "پ", "ت", "ث", "ج", "چ", "ح", "خ", "د",
            "ذ", "ر", "ز", "ژ", "س", "ش", "ص", "ض", "ط", "ظ",
            "ع", "غ", "ف", "ق", "ک", "گ", "ل", "م", "ن", "و",
            "ه", "ی", "آ", "،", ".", "!", "؟", "۱", "۲", "۳",
        )
        b.dKeyboard.removeAllViews()
        b.dKeyboard.columnCount = 10
        for (ch in letters) {
            val key = LayoutInflater.from(this).inflate(R.layout.item_key, b.dKeyboard, false) as Button
            key.text = ch
            key.layoutParams = GridLayout.LayoutParams().apply {
                width = dp(52); height = dp(48); setMargins(dp(3), dp(3), dp(3), dp(3))
            }
            key.setOnClickListener { appendComment(ch) }
            b.dKeyboard.addView(key)
        }
        b.dKeyActions.removeAllViews()
        // Local helper that adds one wide button to the action row below the grid.
        fun action(label: Int, run: () -> Unit) {
            val button = LayoutInflater.from(this).inflate(R.layout.item_key, b.dKeyActions, false) as Button
            button.setText(label); button.minWidth = dp(120)
            button.setOnClickListener { run() }
            b.dKeyActions.addView(button)
        }
        action(R.string.kb_space) { appendComment(" ") }
        action(R.string.kb_delete) {
            // Removes the last UTF-16 char, which is one whole character for these keys.
            if (commentText.isNotEmpty()) commentText.setLength(commentText.length - 1)
            b.dCommentText.text = commentText.toString()
        }
        action(R.string.comment_send) { sendComment() }
        action(R.string.pl_cancel) { closeComment() }

        // Focus goes to the first key once the grid is laid out.
        b.dKeyboard.post { b.dKeyboard.getChildAt(0)?.requestFocus() }
    }

    private fun appendComment(ch: String) {
        // At 2000 chars further key presses are silently ignored.
        if (commentText.length >= 2000) return
        commentText.append(ch)
        b.dCommentText.text = commentText.toString()
    }

    private fun sendComment() {
        val id = detail?.card?.id ?: return
        val body = commentText.toString().trim()
        // After trimming, the body needs at least two chars, so a lone space or letter is rejected
        // with a toast.
        if (body.length < 2) { toast(R.string.comment_short); return }
        scope.launch {
            if (withContext(Dispatchers.IO) { repo.postComment(id, body) }) {
                toast(R.string.comment_sent)
                closeComment()
            }
        }
    }

    private fun toast(res: Int) {
        Toast.makeText(this, res, Toast.LENGTH_SHORT).show()
    }

    // Stars are plain image views; keys are handled here so the D-pad moves the cursor whatever
    // view in the rating box holds focus.
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only key-down events are intercepted; key-up always passes through.
        if (event.action != KeyEvent.ACTION_DOWN) return super.dispatchKeyEvent(event)
        if (b.dRateBox.visibility == View.VISIBLE) {
            when (event.keyCode) {
                // Left raises the score and right lowers it, clamped to 1..5, so left at 5 stays
                // 5.
                KeyEvent.KEYCODE_DPAD_LEFT -> { starCursor = (starCursor + 1).coerceAtMost(5); renderStars(); return true }
                KeyEvent.KEYCODE_DPAD_RIGHT -> { starCursor = (starCursor - 1).coerceAtLeast(1); renderStars(); return true }
                // When the close button has focus, the key falls through to super and activates
                // that button instead of submitting.
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER ->
                    if (!b.dRateClose.hasFocus()) { submitRating(); return true }
                // Back closes the overlay rather than leaving the screen.
                KeyEvent.KEYCODE_BACK -> { closeRate(); return true }
            }
        }
        // In the comment box only Back is intercepted; every other key reaches the keyboard
        // buttons.
        if (b.dCommentBox.visibility == View.VISIBLE && event.keyCode == KeyEvent.KEYCODE_BACK) {
            closeComment(); return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * The season selector appears only when there are two or more seasons, while the episode list
     * shows for any non-empty list.
     */
    private fun renderSeasons() {
        if (seasons.isEmpty()) return
        if (seasons.size > 1) {
            b.dSeasons.visibility = View.VISIBLE
            b.dSeasons.adapter = SeasonAdapter(seasons) { idx ->
                activeSeason = idx
                renderEpisodes()
            }
        }
        b.dEpisodesTitle.visibility = View.VISIBLE
        b.dEpisodes.visibility = View.VISIBLE
        renderEpisodes()
    }

    private fun renderEpisodes() {
        val season = seasons.getOrNull(activeSeason) ?: return
        b.dEpisodes.adapter = EpisodeAdapter(season.episodes) { ep -> play(season, ep) }
    }

    private fun playFirstEpisode() {
        val season = seasons.firstOrNull() ?: return
        play(season, 0)
    }

    /**
     * Episodes without a playable id are skipped silently. Player titles take the form "series
     * name — episode name".
     */
    private fun play(season: Season, index: Int) {
        val ep = season.episodes.getOrNull(index) ?: return
        val pid = ep.playableId ?: return
        // The next episode is looked up only within the same season, so the last one in a season
        // passes no next id.
        val next = season.episodes.getOrNull(index + 1)
        startActivity(
            PlayerActivity.intent(
                this,
                pid,
                "${detail?.card?.name.orEmpty()} — ${ep.name}",
                nextPlayableId = next?.playableId,
                nextTitle = next?.let { "${detail?.card?.name.orEmpty()} — ${it.name}" },
            ),
        )
    }

    companion object {
        /**
         * Keys for the extras that the companion intent writes and onCreate reads back.
         */
        private const val EX_ID = "titleId"
        private const val EX_NAME = "titleName"

        fun intent(context: Context, titleId: String, name: String): Intent =
            Intent(context, DetailActivity::class.java)
                .putExtra(EX_ID, titleId)
                .putExtra(EX_NAME, name)
    }
}
