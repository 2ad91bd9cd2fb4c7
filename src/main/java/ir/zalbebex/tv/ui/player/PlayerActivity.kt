/*
 * Plays one title on a TV screen with ExoPlayer. onCreate reads the intent extras, shows an
 * optional intro and calls prepare, which either wraps a direct URL in a PlaybackPlan or resolves
 * one through Repo and shows a gate when playback is refused. start builds the player from the
 * plan, applies configured track limits, saved speed, volume and subtitle style, and seeks to a
 * resume point. It then starts two self-rescheduling loops on the ui handler: tick refreshes the
 * progress bar and checks for up-next, and heartbeat reports position. Remote keys go through
 * dispatchKeyEvent, where the gate, the settings sheet and the up-next card get first claim.
 * onStop releases the player but keeps plan and lastPosition, so onStart can rebuild it where it
 * stopped.
 */
package ir.zalbebex.tv.ui.player

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.CaptionStyleCompat
import androidx.media3.ui.SubtitleView
import ir.zalbebex.shared.core.Prefs
import ir.zalbebex.shared.data.Gate
import ir.zalbebex.shared.data.PlaybackPlan
import ir.zalbebex.shared.data.Repo
import ir.zalbebex.shared.data.SubtitleTrack
import ir.zalbebex.shared.data.clock
import ir.zalbebex.shared.data.faDigits
import ir.zalbebex.tv.R
import ir.zalbebex.tv.core.TvConfig
import ir.zalbebex.tv.databinding.ActivityPlayerBinding
import ir.zalbebex.tv.ui.common.TvActivity
import ir.zalbebex.tv.ui.pairing.PairingActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

/**
 * TV player: intro, control bar, settings sheet (quality, subtitles, audio,
 * speed, aspect, subtitle size), accelerated seeking and an "up next"
 * countdown. Viewer choices are stored in [Prefs] and applied on start.
 */
class PlayerActivity : TvActivity() {

    private lateinit var b: ActivityPlayerBinding
    internal lateinit var repo: Repo
    private lateinit var config: TvConfig
    private lateinit var prefs: Prefs
    /**
     * Null before start and after release. Most methods return early while it is null, and the
     * tick and heartbeat loops stop rescheduling once they see it null.
     */
    private var player: ExoPlayer? = null
    /**
     * Set only after preparation succeeds. onStart rebuilds the player from it after onStop
     * released it; while resolution is still running it is null, so onStart does nothing.
     */
    private var plan: PlaybackPlan? = null

    /**
     * Stays empty for direct-URL launches, which carry no playable id extra.
     */
    internal var playableId = ""
    private var titleText = ""
    /**
     * Null means there is no following item. This disables the up-next card, autoplay at the end
     * and the media-next key.
     */
    private var nextPlayableId: String? = null
    private var nextTitle: String? = null
    /**
     * Seconds, taken from the intent. start uses it only when no position was kept from an earlier
     * release.
     */
    private var startPositionSeconds = 0
    private var directUrl: String? = null


    /**
     * Every timer in this activity (control hiding, seek commit, volume box, intro, countdown,
     * tick, heartbeat) is posted here, so onDestroy can cancel them all at once.
     */
    private val ui = Handler(Looper.getMainLooper())
    /**
     * Leaves the bar up while focus is inside the button row, so a viewer navigating the buttons
     * is not cut off; the next showControls call re-arms the timer.
     */
    private val hideControls = Runnable {
        if (!b.plButtons.hasFocus()) b.controls.visibility = View.GONE
    }
    /**
     * -1 means no seek is pending. While it is 0 or more, queueSeek builds on it instead of the
     * live position, and tick stops overwriting the bar so the preview stays put.
     */
    private var seekAnchorMs = -1L
    private var pendingSeekMs = 0L
    /**
     * Applies the accumulated target in one seekTo and clears the anchor so tick resumes. The
     * bubble stays up a little longer so the landing time can still be read.
     */
    private val commitSeek = Runnable {
        player?.let { if (seekAnchorMs >= 0) it.seekTo(pendingSeekMs) }
        seekAnchorMs = -1L
        ui.postDelayed({ b.plSeekBubble.visibility = View.GONE }, BUBBLE_HIDE_MS)
    }

    /**
     * Milliseconds captured by release. When it is above zero, start resumes from it in preference
     * to the intent position.
     */
    private var lastPosition = 0L
    private var introShown = false
    /**
     * Makes the up-next card appear at most once for this activity, even though tick checks for it
     * every half second.
     */
    private var upNextShown = false
    /**
     * Non-null exactly while the sheet is shown. dispatchKeyEvent routes Back to closeSheet, and
     * onTracksChanged and row clicks re-render it.
     */
    private var openSheet: SheetKind? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityPlayerBinding.inflate(layoutInflater); setContentView(b.root)
        repo = Repo(this); config = TvConfig.current(this); prefs = Prefs.get(this)

        playableId = intent.getStringExtra(EX_PLAYABLE).orEmpty()
        titleText = intent.getStringExtra(EX_TITLE).orEmpty()
        startPositionSeconds = intent.getIntExtra(EX_POSITION, 0)
        nextPlayableId = intent.getStringExtra(EX_NEXT_ID)
        nextTitle = intent.getStringExtra(EX_NEXT_TITLE)
        // An empty URL extra is treated as absent, so the activity falls back to resolving
        // playableId.
        directUrl = intent.getStringExtra(EX_DIRECT_URL)?.takeIf { it.isNotEmpty() }
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        b.plTitle.text = titleText
        b.plHint.text = getString(R.string.pl_hint, config.seekStepSeconds)
        // The intro is shown before prepare runs, so plan resolution and buffering overlap the
        // intro animation.
        wireButtons()
        applyAspect(prefs.aspectMode)
        showIntro()
        prepare()
    }

    /**
     * The player is rebuilt only if a plan is already known; on the first start, prepare's own
     * call to start creates it.
     */
    override fun onStart() { super.onStart(); if (player == null) plan?.let { start(it) } }
    /**
     * saveProgress must run before release, because it reads the player's position and returns
     * once the player is null.
     */
    override fun onStop() { super.onStop(); saveProgress(); release() }
    /**
     * Cancelling all posted callbacks first keeps queued timers from touching views or the player
     * after destruction.
     */
    override fun onDestroy() { ui.removeCallbacksAndMessages(null); release(); super.onDestroy() }

    private fun release() {
        // The position is kept here so a later onStart resumes from it instead of the intent's
        // start position.
        player?.let { lastPosition = it.currentPosition; it.stop(); it.release() }
        player = null
    }

    // ── Preparation ───────────────────────────────────────────────────────

    private fun prepare() {
        b.spinner.visibility = View.VISIBLE
        // Direct-URL mode: play the given URL as HLS without resolving a plan.
        directUrl?.let { url ->
            val p = PlaybackPlan(url, "HLS", emptyList(), emptyList(), emptyList(), null, null)
            // The return skips the coroutine below: a direct-URL plan is built synchronously with
            // HLS format and no subtitle or other track lists.
            plan = p; start(p); return
        }
        scope.launch {
            try {
                // Resolution runs on the IO dispatcher; the gate, URL and start handling below run
                // after it returns, back in the scope's context.
                val resolved = withContext(Dispatchers.IO) { repo.prepare(playableId) }
                val g = resolved.gate
                if (g != null) { showGate(g); return@launch }
                // A plan with no gate but an empty URL cannot be played, so it is presented as the
                // subscription gate.
                if (resolved.url.isEmpty()) { showGate(Gate.SUBSCRIPTION); return@launch }
                plan = resolved; start(resolved)
            } catch (e: Exception) {
                // Any failure while resolving shows the offline gate; its retry button hides the
                // gate and runs prepare again from the start.
                b.spinner.visibility = View.GONE
                b.gate.visibility = View.VISIBLE
                b.gateTitle.text = getString(R.string.offline_title)
                b.gateBody.text = getString(R.string.offline_body)
                b.gateAction.text = getString(R.string.retry)
                b.gateAction.setOnClickListener { b.gate.visibility = View.GONE; prepare() }
                // Focus is requested in a post so that it lands after the gate has become visible
                // and been laid out.
                b.gateAction.post { b.gateAction.requestFocus() }
            }
        }
    }

    private fun start(p: PlaybackPlan) {
        // Buffer 25–50 s ahead; start after 2.5 s, resume after a rebuffer at 5 s.
        val load = DefaultLoadControl.Builder()
            .setBufferDurationsMs(25_000, 50_000, 2_500, 5_000)
            .build()
        // Connect and read timeouts are 15 s and 20 s. Cross-protocol redirects let a stream move
        // between http and https.
        val ds = DefaultHttpDataSource.Factory()
            .setUserAgent("StreamBoxTV/2.8")
            .setConnectTimeoutMs(15_000).setReadTimeoutMs(20_000)
            .setAllowCrossProtocolRedirects(true)
        val exo = ExoPlayer.Builder(this).setLoadControl(load)
            .setMediaSourceFactory(DefaultMediaSourceFactory(ds)).build()
        exo.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                // While the intro is on screen the spinner stays hidden even during buffering. Any
                // state other than buffering hides it.
                b.spinner.visibility = if (state == Player.STATE_BUFFERING && b.intro.visibility != View.VISIBLE)
                    View.VISIBLE else View.GONE
                // Reaching READY ends the intro early; otherwise its own timer posted in showIntro
                // ends it.
                if (state == Player.STATE_READY) hideIntro()
                if (state == Player.STATE_ENDED) onEnded()
            }
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                b.btnPlay.setImageResource(if (isPlaying) R.drawable.ic_pause else R.drawable.ic_play)
                b.btnPlay.contentDescription = getString(if (isPlaying) R.string.pl_cancel else R.string.play)
            }
            // Track lists can change after the sheet was drawn (for example once a stream's
            // variants load), so an open sheet is rebuilt to match.
            override fun onTracksChanged(tracks: Tracks) {
                openSheet?.let { renderSheet(it) }
            }
            override fun onPlayerError(error: PlaybackException) {
                b.spinner.visibility = View.GONE
                b.gate.visibility = View.VISIBLE
                b.gateTitle.text = getString(R.string.offline_title)
                b.gateBody.text = error.errorCodeName
                b.gateAction.text = getString(R.string.retry)
                // Retry re-prepares the same player, which keeps its media item and track settings
                // rather than resolving the plan again.
                b.gateAction.setOnClickListener { b.gate.visibility = View.GONE; exo.prepare() }
                b.gateAction.post { b.gateAction.requestFocus() }
            }
        })
        // The view and the field are set before loading, so key handlers and the sheet work as
        // soon as playback begins.
        b.player.player = exo; player = exo
        exo.setMediaItem(buildMediaItem(p))
        applyDefaultTrackPreferences(exo)
        exo.prepare()
        // Example: with no kept position, resume enabled, a minimum of 30 and an intent position
        // of 120 s, playback seeks to 120000 ms; an intent position of 20 s starts from zero.
        val resume = if (lastPosition > 0) lastPosition
            else if (config.resumeEnabled && startPositionSeconds > config.resumeMinPositionSeconds) startPositionSeconds * 1000L
            else 0L
        if (resume > 0) exo.seekTo(resume)
        // The saved speed and volume persist across sessions because the speed sheet and
        // nudgeVolume write them back to prefs.
        exo.playbackParameters = PlaybackParameters(prefs.playbackSpeed)
        exo.volume = prefs.volume
        exo.playWhenReady = true
        styleSubtitles()
        renderStateLine()
        // Each call to start begins a new tick and heartbeat chain; both end once player becomes
        // null.
        showControls(); tick(); heartbeat()
    }

    /**
     * Each plan subtitle becomes a side-loaded SubtitleConfiguration. A default flag marks the
     * preferred track, and forced tracks get the subtitle role flag.
     */
    private fun buildMediaItem(p: PlaybackPlan): MediaItem {
        val subs = p.subtitleTracks.map { t ->
            MediaItem.SubtitleConfiguration.Builder(Uri.parse(t.url))
                .setMimeType(mimeOf(t))
                .setLanguage(t.languageCode)
                .setLabel(t.label)
                .setSelectionFlags(if (t.isDefault) C.SELECTION_FLAG_DEFAULT else 0)
                .setRoleFlags(if (t.isForced) C.ROLE_FLAG_SUBTITLE else 0)
                .build()
        }
        // An HLS plan plays as HLS even when its URL has no .m3u8 extension.
        return MediaItem.Builder().setUri(p.url).setMimeType(if (p.format == "HLS") MimeTypes.APPLICATION_M3U8 else null)
            .setSubtitleConfigurations(subs).build()
    }

    /**
     * The match is case-insensitive on the plan's format string; any unrecognised format,
     * including an empty one, is treated as WebVTT.
     */
    private fun mimeOf(t: SubtitleTrack) = when (t.format.uppercase()) {
        "SUBRIP", "SRT" -> MimeTypes.APPLICATION_SUBRIP
        "ASS", "SSA" -> MimeTypes.TEXT_SSA
        "DFXP", "TTML" -> MimeTypes.APPLICATION_TTML
        else -> MimeTypes.TEXT_VTT
    }

    /** Applies the configured max height and preferred audio/subtitle languages. */
    private fun applyDefaultTrackPreferences(exo: ExoPlayer) {
        // Starts from the player's current parameters, so only the fields set below change.
        var tp = exo.trackSelectionParameters.buildUpon()
        // The width limit is Int.MAX_VALUE, so only height caps selection: with a maxHeight of
        // 720, taller video tracks are excluded, and a value of 0 or less leaves the cap off.
        if (config.maxHeight > 0) tp = tp.setMaxVideoSize(Int.MAX_VALUE, config.maxHeight)
        config.audioDefaultLocale?.takeIf { it.isNotBlank() }?.let { tp = tp.setPreferredAudioLanguage(it) }
        config.subtitleDefaultLocale?.takeIf { it.isNotBlank() }?.let { tp = tp.setPreferredTextLanguage(it) }
                ?: tp.setPreferredTextLanguage(null)
        exo.trackSelectionParameters = tp.build()
    }

    /** Applies the configured subtitle look plus any saved size override. */
    private fun styleSubtitles() {
        // Without a subtitle view there is nothing to style, so the method returns quietly.
        val view = b.player.subtitleView ?: return
        // An invalid or missing colour string makes parseColor throw, and white is used instead.
        val textColor = runCatching { Color.parseColor(config.subtitleColor) }.getOrDefault(Color.WHITE)
        val bg = if (config.subtitleBackgroundEnabled) 0xB3000000.toInt() else Color.TRANSPARENT
        view.setStyle(
            CaptionStyleCompat(textColor, bg, Color.TRANSPARENT,
                CaptionStyleCompat.EDGE_TYPE_OUTLINE, Color.BLACK, null)
        )
        // A saved scale takes precedence over the configured one. For example, a scale of 1.5
        // makes text 1.5 times the library's default fractional size.
        val scale = prefs.getSubtitleScale() ?: config.subtitleScale
        view.setFractionalTextSize(SubtitleView.DEFAULT_TEXT_SIZE_FRACTION * scale)
    }

    // ── Intro ─────────────────────────────────────────────────────────────

    private fun showIntro() {
        // Runs once per activity, and only when the config enables the intro.
        if (introShown || !config.introEnabled) return
        introShown = true
        b.intro.visibility = View.VISIBLE; b.intro.alpha = 1f
        b.spinner.visibility = View.GONE // intro owns the screen

        // Staggered entrance: the glow grows in, then the logo, then the
        // text and site fade up.
        b.introGlow.alpha = 0f; b.introGlow.scaleX = 0.6f; b.introGlow.scaleY = 0.6f
        // The glow slightly overshoots to 1.15 scale while the logo settles at 1.0; the text and
        // site use start delays of 420 and 680 ms to appear after them.
        b.introGlow.animate().alpha(1f).scaleX(1.15f).scaleY(1.15f)
            .setDuration(1100).start()
        b.introLogo.alpha = 0f; b.introLogo.scaleX = 0.82f; b.introLogo.scaleY = 0.82f
        b.introLogo.animate().alpha(1f).scaleX(1f).scaleY(1f)
            .setDuration(700).start()
        b.introText.alpha = 0f
        b.introText.animate().alpha(1f).setStartDelay(420).setDuration(600).start()
        val site = config.introSiteUrl?.trim().orEmpty()
        // With no site text configured, its view is hidden and gets no animation.
        if (site.isEmpty()) b.introSite.visibility = View.GONE else {
            b.introSite.text = site; b.introSite.visibility = View.VISIBLE
            b.introSite.alpha = 0f
            b.introSite.animate().alpha(1f).setStartDelay(680).setDuration(600).start()
        }
        // The configured duration is clamped to 1.5–6 s: a value of 8000 becomes 6000, and a value
        // of 500 becomes 1500.
        ui.postDelayed({ hideIntro() }, config.introDurationMs.coerceIn(1500, 6000).toLong())
    }

    private fun hideIntro() {
        // Both the READY state and the intro timer call this, so the visibility check keeps the
        // fade from running twice.
        if (b.intro.visibility != View.VISIBLE) return
        b.intro.animate().alpha(0f).setDuration(420)
            .withEndAction { b.intro.visibility = View.GONE }.start()
    }

    // ── Controls ──────────────────────────────────────────────────────────

    private fun wireButtons() {
        b.btnPlay.setOnClickListener { togglePlay() }
        // Rewind and forward buttons move by a single base step through the same pending-seek path
        // as held keys.
        b.btnRewind.setOnClickListener { seekBy(-config.seekStepSeconds) }
        b.btnForward.setOnClickListener { seekBy(config.seekStepSeconds) }
        b.btnQuality.setOnClickListener { openSheet(SheetKind.QUALITY) }
        b.btnSubtitle.setOnClickListener { openSheet(SheetKind.SUBTITLE) }
        b.btnAudio.setOnClickListener { openSheet(SheetKind.AUDIO) }
        b.btnSpeed.setOnClickListener { openSheet(SheetKind.SPEED) }
        b.btnAspect.setOnClickListener { openSheet(SheetKind.ASPECT) }
        b.btnVolume.setOnClickListener { showVolume() }
        // Focusing the volume button opens the volume box, so left and right there can adjust it
        // without a click.
        b.btnVolume.setOnFocusChangeListener { _, has -> if (has) showVolume() }
        b.upNextCancel.setOnClickListener { hideUpNext() }
        b.upNextPlay.setOnClickListener { playNext() }
    }

    /**
     * Every call restarts the hide timer, so any activity keeps the bar up for another 4.5 s.
     */
    private fun showControls() {
        b.controls.visibility = View.VISIBLE
        ui.removeCallbacks(hideControls)
        ui.postDelayed(hideControls, CONTROLS_TIMEOUT_MS)
    }

    private fun controlsVisible() = b.controls.visibility == View.VISIBLE

    private fun togglePlay() {
        val exo = player ?: return
        // The icon and description change later, in onIsPlayingChanged, once the player reports
        // the new state.
        if (exo.isPlaying) exo.pause() else exo.play()
        showControls()
    }

    /** Subtle on-player badges so non-default state is always visible. */
    private fun renderStateLine() {
        // A badge appears for a speed more than 0.01 away from 1× and for any aspect mode other
        // than fit; with neither, the line is hidden.
        val bits = ArrayList<String>(2)
        if (kotlin.math.abs(prefs.playbackSpeed - 1f) > 0.01f)
            bits.add("${getString(R.string.pl_speed)} ${speedLabel(prefs.playbackSpeed)}")
        if (prefs.aspectMode != Prefs.ASPECT_FIT) bits.add(aspectLabel(prefs.aspectMode))
        if (bits.isEmpty()) b.plState.visibility = View.GONE
        else { b.plState.text = bits.joinToString("  ·  "); b.plState.visibility = View.VISIBLE }
    }

    /**
     * Accelerated seek on a held left/right. A fresh keypress moves one base
     * step; while the key is held (repeatCount climbs) the step ramps up —
     * twice the base step, then the long step, then three times the long
     * step. The jump is accumulated against a pending target (so rapid
     * presses stack), a live progress bubble confirms the landing point,
     * and the actual seek is committed once after a short quiet interval.
     */
    private fun seekAccelerated(direction: Int, repeatCount: Int) {
        val base = config.seekStepSeconds
        // The long step is never allowed below the base step.
        val hold = config.seekLongStepSeconds.coerceAtLeast(base)
        // Example with a base of 10 and a long step of 30: the first press moves 10 s, repeats 1–5
        // move 20 s each, repeats 6–13 move 30 s and later repeats move 90 s.
        val stepSeconds = when {
            repeatCount == 0 -> base
            repeatCount < 6 -> base * 2
            repeatCount < 14 -> hold
            else -> hold * 3
        }
        queueSeek(direction * stepSeconds * 1000L)
    }

    /** A single jump of [seconds]. */
    private fun seekBy(seconds: Int) {
        queueSeek(seconds * 1000L)
        showControls()
    }

    private fun queueSeek(deltaMs: Long) {
        val exo = player ?: return
        // An unknown or non-positive duration leaves the target clamped only at zero.
        val duration = if (exo.duration > 0) exo.duration else Long.MAX_VALUE
        // Only the first jump in a burst reads the live position; later ones build on the last
        // target.
        if (seekAnchorMs < 0) seekAnchorMs = exo.currentPosition
        // Example: at 60000 ms, two quick +10 s jumps give targets of 70000 and 80000 ms, and one
        // seekTo to 80000 runs 380 ms after the last press.
        val target = (seekAnchorMs + deltaMs).coerceIn(0L, duration)
        pendingSeekMs = target; seekAnchorMs = target
        showSeekBubble(deltaMs, target, duration)
        // Removing the pending commit first means only the final target in a burst is applied.
        ui.removeCallbacks(commitSeek); ui.postDelayed(commitSeek, SEEK_COMMIT_MS)
        showControls()
    }

    private fun showSeekBubble(deltaMs: Long, target: Long, duration: Long) {
        val forward = deltaMs >= 0
        val btn = if (forward) b.btnForward else b.btnRewind
        // The pressed direction's button briefly grows and brightens, then settles back to 0.75
        // alpha.
        btn.animate().alpha(1f).scaleX(1.15f).scaleY(1.15f).setDuration(90).withEndAction {
            btn.animate().alpha(0.75f).scaleX(1f).scaleY(1f).setDuration(160).start()
        }.start()
        // Destination time followed by a direction arrow.
        b.plSeekBubble.text = "${clock(target)}   ${if (forward) "»" else "«"}"
        b.plSeekBubble.visibility = View.VISIBLE
        // The bar is updated only for a known duration, in thousandths: a target of 30 minutes in
        // a 60-minute title sets 500.
        if (duration in 1..<Long.MAX_VALUE) {
            b.plBar.progress = (1000 * target / duration).toInt()
            b.plPosition.text = clock(target)
        }
    }

    /**
     * Every 500 ms it refreshes position, duration, progress and buffered progress in thousandths
     * of the duration, but only while the bar is visible and no seek is pending.
     */
    private fun tick() {
        ui.postDelayed({
            val exo = player
            if (exo != null && controlsVisible() && seekAnchorMs < 0) {
                val duration = exo.duration.takeIf { it > 0 } ?: 0L
                b.plPosition.text = clock(exo.currentPosition)
                b.plDuration.text = if (duration > 0) clock(duration) else ""
                b.plBar.progress = if (duration > 0) (exo.currentPosition * 1000 / duration).toInt() else 0
                b.plBar.secondaryProgress = if (duration > 0) (exo.bufferedPosition * 1000 / duration).toInt() else 0
            }
            // Up-next is checked on every tick, even while the controls are hidden.
            maybeShowUpNext()
            // The chain ends once the player has been released.
            if (player != null) tick()
        }, TICK_MS)
    }

    // ── Volume ────────────────────────────────────────────────────────────

    private fun showVolume() {
        val exo = player ?: return
        // The player volume runs from 0 to 1 and is shown as a whole percentage; 0 shows the muted
        // icon.
        val pct = (exo.volume * 100).roundToInt()
        b.volBar.progress = pct
        // The number is passed through faDigits before the percent sign is appended.
        b.volValue.text = "${faDigits(pct.toString())}٪"
        b.volIcon.setImageResource(if (pct == 0) R.drawable.ic_volume_off else R.drawable.ic_volume)
        b.volBox.visibility = View.VISIBLE
        ui.removeCallbacks(hideVolume)
        // Each change restarts the 1.6 s timer that hides the box.
        ui.postDelayed(hideVolume, VOL_HIDE_MS)
        showControls()
    }
    private val hideVolume = Runnable { b.volBox.visibility = View.GONE }

    private fun nudgeVolume(delta: Float) {
        val exo = player ?: return
        // Steps are 0.05 and are clamped to 0–1: 0.97 plus 0.05 gives 1.0, shown as 100.
        exo.volume = (exo.volume + delta).coerceIn(0f, 1f)
        prefs.volume = exo.volume           // remembered across sessions
        showVolume()
    }

    // ── Settings sheet ────────────────────────────────────────────────────

    private fun openSheet(kind: SheetKind) {
        // Cancelling the hide timer keeps the control bar up for as long as the sheet is open.
        openSheet = kind
        b.sheet.visibility = View.VISIBLE
        ui.removeCallbacks(hideControls)
        renderSheet(kind)
    }

    private fun closeSheet() {
        openSheet = null; b.sheet.visibility = View.GONE
        // Closing the sheet restarts the hide timer and returns focus to the button row.
        showControls(); b.plButtons.requestFocus()
    }

    private enum class SheetKind { QUALITY, SUBTITLE, AUDIO, SPEED, ASPECT, SUB_SIZE }

    /**
     * One sheet row: its text, whether it reflects the current state (drawn with a check mark),
     * and the action run on click.
     */
    private data class Choice(val label: String, val selected: Boolean, val run: () -> Unit)

    /** Rebuilds the sheet rows for [kind] and focuses the selected row. */
    private fun renderSheet(kind: SheetKind) {
        /**
         * Without a player there are no tracks to list, so the sheet is left as it was.
         */
        val exo = player ?: return
        b.sheetTitle.text = when (kind) {
            SheetKind.QUALITY -> getString(R.string.pl_quality)
            SheetKind.SUBTITLE -> getString(R.string.pl_subtitle)
            SheetKind.AUDIO -> getString(R.string.pl_audio)
            SheetKind.SPEED -> getString(R.string.pl_speed)
            SheetKind.ASPECT -> getString(R.string.pl_aspect)
            SheetKind.SUB_SIZE -> getString(R.string.pl_sub_size)
        }
        val choices = when (kind) {
            SheetKind.QUALITY -> qualityChoices(exo)
            SheetKind.SUBTITLE -> subtitleChoices(exo)
            SheetKind.AUDIO -> trackChoices(exo, C.TRACK_TYPE_AUDIO, null)
            SheetKind.SPEED -> speedChoices(exo)
            SheetKind.ASPECT -> aspectChoices()
            SheetKind.SUB_SIZE -> subtitleSizeChoices()
        }
        b.sheetList.removeAllViews()
        /**
         * An empty list becomes one dimmed, unfocusable "none" row, so focus cannot land on it.
         */
        if (choices.isEmpty()) {
            val empty = LayoutInflater.from(this)
                .inflate(R.layout.item_sheet_row, b.sheetList, false) as Button
            empty.text = getString(R.string.pl_none); empty.isFocusable = false; empty.alpha = 0.6f
            b.sheetList.addView(empty)
            return
        }
        var firstSelected: Button? = null
        choices.forEach { c ->
            val row = LayoutInflater.from(this)
                .inflate(R.layout.item_sheet_row, b.sheetList, false) as Button
            row.text = if (c.selected) "✓  ${c.label}" else c.label
            row.isActivated = c.selected
            // After running a choice, the open sheet (a choice may switch it) is rebuilt so the
            // checkmarks match the new state, and the badges are refreshed.
            row.setOnClickListener { c.run(); openSheet?.let { renderSheet(it) }; renderStateLine() }
            b.sheetList.addView(row)
            // Focus goes to the first row unless a row is selected; if several are selected, the
            // last one wins.
            if (firstSelected == null || c.selected) firstSelected = row
        }
        /**
         * Focus is requested in a post so that the new rows are attached first.
         */
        firstSelected?.post { firstSelected?.requestFocus() }
    }

    // Quality -----------------------------------------------------------

    private fun qualityChoices(p: ExoPlayer): List<Choice> {
        val out = ArrayList<Choice>()
        // Any video override means a fixed quality was chosen; otherwise Auto is the selected row.
        val overridden = p.trackSelectionParameters.overrides.keys.any { it.type == C.TRACK_TYPE_VIDEO }
        out.add(Choice(getString(R.string.pl_quality_auto), !overridden) {
            // Auto clears the video overrides and gives selection back to the adaptive selector,
            // which still honours the max-height limit.
            p.trackSelectionParameters = p.trackSelectionParameters.buildUpon()
                .clearOverridesOfType(C.TRACK_TYPE_VIDEO).build()
        })
        for (group in p.currentTracks.groups) {
            if (group.type != C.TRACK_TYPE_VIDEO) continue
            val g = group.mediaTrackGroup
            (0 until g.length).filter { group.isTrackSupported(it) }
                .sortedByDescending { g.getFormat(it).height }
                .forEach { idx ->
                    val f = g.getFormat(idx); val h = f.height
                    // Tracks without a known height are skipped, since they cannot be labelled.
                    if (h <= 0) return@forEach
                    val label = "${faDigits(h.toString())}p"
                    // While Auto is active no height row is marked, even though the player is
                    // currently playing one of them.
                    val sel = overridden && group.isTrackSelected(idx)
                    out.add(Choice(label, sel) {
                        p.trackSelectionParameters = p.trackSelectionParameters.buildUpon()
                            .clearOverridesOfType(C.TRACK_TYPE_VIDEO)
                            .addOverride(TrackSelectionOverride(g, listOf(idx))).build()
                    })
                }
        }
        // A list holding only Auto means there were no labelled video tracks, so the sheet shows
        // the empty placeholder instead.
        return if (out.size <= 1) emptyList() else out
    }

    // Subtitles ---------------------------------------------------------

    private fun subtitleChoices(p: ExoPlayer): List<Choice> {
        // The subtitle sheet adds a final row that shows the current size and switches the open
        // sheet to the size choices.
        val out = trackChoices(p, C.TRACK_TYPE_TEXT, getString(R.string.pl_subtitle_off)).toMutableList()
        out.add(Choice("${getString(R.string.pl_sub_size)}  ·  ${subSizeLabel(prefs.subtitleSizeKey)}", false) {
            openSheet(SheetKind.SUB_SIZE)
        })
        return out
    }

    /**
     * Lists each supported track of the given type. When offLabel is given, an Off row is placed
     * first; it is selected when no track of that type is playing.
     */
    private fun trackChoices(p: ExoPlayer, type: Int, offLabel: String?): List<Choice> {
        val out = ArrayList<Choice>()
        val groups = p.currentTracks.groups.filter { it.type == type }
        if (groups.isEmpty()) return emptyList()
        if (offLabel != null) {
            val anyOn = groups.any { g -> (0 until g.length).any { g.isTrackSelected(it) } }
            out.add(Choice(offLabel, !anyOn) {
                // Off clears the overrides and disables the whole track type.
                p.trackSelectionParameters = p.trackSelectionParameters.buildUpon()
                    .clearOverridesOfType(type).setTrackTypeDisabled(type, true).build()
            })
        }
        for (group in groups) {
            val g = group.mediaTrackGroup
            for (i in 0 until g.length) {
                if (!group.isTrackSupported(i)) continue
                val f = g.getFormat(i)
                // The label comes from the format's label, then from the language name, and
                // finally from the track's one-based index within its group.
                val label = f.label ?: languageName(f.language) ?: faDigits((i + 1).toString())
                out.add(Choice(label, group.isTrackSelected(i)) {
                    // Picking a track re-enables the type (in case Off was chosen) and forces that
                    // exact track.
                    p.trackSelectionParameters = p.trackSelectionParameters.buildUpon()
                        .setTrackTypeDisabled(type, false).clearOverridesOfType(type)
                        .addOverride(TrackSelectionOverride(g, listOf(i))).build()
                })
            }
        }
        return out
    }

    /**
     * Only the first two letters of the lower-cased code are used, so region tags do not matter.
     * Known codes map to fixed display names; any other code is returned unchanged.
     */
    private fun languageName(code: String?): String? = when (code?.lowercase()?.take(2)) {
        "fa", "pe" -> "فارسی"
        "en" -> "انگلیسی"
        "ar" -> "عربی"
        "tr" -> "ترکی"
        "fr" -> "فرانسوی"
        "de" -> "آلمانی"
        "es" -> "اسپانیایی"
        "ru" -> "روسی"
        null -> null
        else -> code
    }

    // Speed -------------------------------------------------------------

    private fun speedLabel(v: Float): String {
        // Speeds within 0.01 of 1 use the "normal" string.
        if (kotlin.math.abs(v - 1f) < 0.01f) return getString(R.string.pl_speed_normal)
        // Whole speeds print as an integer, such as "2×". Others keep up to two decimals with
        // trailing zeros removed and the dot replaced by ٫: 1.5 gives "1.50", then "1.5", then
        // "1٫5×".
        val s = if (v % 1f == 0f) "${v.toInt()}×" else String.format("%.2f", v).trimEnd('0').trimEnd('.').replace(".", "٫") + "×"
        return faDigits(s)
    }

    private fun speedChoices(p: ExoPlayer) = SPEEDS.map { s ->
        Choice(speedLabel(s), kotlin.math.abs(p.playbackParameters.speed - s) < 0.01f) {
            p.playbackParameters = PlaybackParameters(s)
            // The speed is saved so start applies it on the next playback.
            prefs.playbackSpeed = s
        }
    }

    // Aspect ------------------------------------------------------------

    private fun aspectLabel(mode: Int) = when (mode) {
        Prefs.ASPECT_ZOOM -> getString(R.string.pl_aspect_zoom)
        Prefs.ASPECT_FILL -> getString(R.string.pl_aspect_fill)
        Prefs.ASPECT_STRETCH -> getString(R.string.pl_aspect_stretch)
        else -> getString(R.string.pl_aspect_fit)
    }

    /**
     * Selecting a mode saves it and applies it to the player view immediately; onCreate applies
     * the saved mode at launch.
     */
    private fun aspectChoices() = listOf(Prefs.ASPECT_FIT, Prefs.ASPECT_ZOOM, Prefs.ASPECT_FILL, Prefs.ASPECT_STRETCH).map { m ->
        Choice(aspectLabel(m), prefs.aspectMode == m) {
            prefs.aspectMode = m; applyAspect(m)
        }
    }

    private fun applyAspect(mode: Int) {
        b.player.resizeMode = when (mode) {
            Prefs.ASPECT_ZOOM -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            Prefs.ASPECT_FILL -> AspectRatioFrameLayout.RESIZE_MODE_FILL
            Prefs.ASPECT_STRETCH -> AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
            else -> AspectRatioFrameLayout.RESIZE_MODE_FIT
        }
    }

    // Subtitle size -----------------------------------------------------

    private fun subSizeLabel(key: String) = when (key) {
        Prefs.SUB_SMALL -> getString(R.string.pl_sub_small)
        Prefs.SUB_LARGE -> getString(R.string.pl_sub_large)
        Prefs.SUB_XLARGE -> getString(R.string.pl_sub_xlarge)
        else -> getString(R.string.pl_sub_medium)
    }

    /**
     * Selecting a size saves it and restyles subtitles at once; styleSubtitles reads the scale
     * back through prefs.getSubtitleScale.
     */
    private fun subtitleSizeChoices() = listOf(Prefs.SUB_SMALL, Prefs.SUB_MEDIUM, Prefs.SUB_LARGE, Prefs.SUB_XLARGE).map { k ->
        Choice(subSizeLabel(k), prefs.subtitleSizeKey == k) {
            prefs.subtitleSizeKey = k; styleSubtitles()
        }
    }

    // Up next -----------------------------------------------------------

    private fun maybeShowUpNext() {
        // This needs a next item, the autoplay setting, and the card not having been shown yet.
        if (upNextShown || nextPlayableId == null || !config.autoplayNextEpisode) return
        val exo = player ?: return
        // Without a known duration there is nothing to count down from.
        val duration = exo.duration.takeIf { it > 0 } ?: return
        // Integer division: a duration of 1500000 ms at position 1488500 ms leaves 11 s; with a 15
        // s countdown setting the card opens at 11.
        val remaining = (duration - exo.currentPosition) / 1000
        if (remaining in 1..config.autoplayCountdownSeconds) {
            upNextShown = true; showUpNext(remaining.toInt())
        }
    }

    private fun showUpNext(seconds: Int) {
        b.upNext.visibility = View.VISIBLE
        b.upNextText.text = getString(R.string.pl_up_next, seconds)
        b.upNextPlay.post { b.upNextPlay.requestFocus() }
        countdown(seconds)
    }

    /**
     * Counts down once per second. Hiding the card, through Cancel or Back, stops the chain at the
     * next step; reaching zero plays the next item.
     */
    private fun countdown(seconds: Int) {
        if (b.upNext.visibility != View.VISIBLE) return
        // Reaching zero before playback ends switches items right away; otherwise onEnded also
        // starts the next item when autoplay is on.
        if (seconds <= 0) { playNext(); return }
        b.upNextText.text = getString(R.string.pl_up_next, seconds)
        ui.postDelayed({ countdown(seconds - 1) }, 1000)
    }

    private fun hideUpNext() { b.upNext.visibility = View.GONE }

    /**
     * Progress is saved before leaving, so the final position is reported even when the activity
     * then finishes.
     */
    private fun onEnded() {
        saveProgress()
        if (nextPlayableId != null && config.autoplayNextEpisode) playNext() else finish()
    }

    private fun playNext() {
        // With no next item the activity just closes.
        val id = nextPlayableId ?: return finish()
        saveProgress()
        // The next item starts from position 0 and carries no next item of its own.
        startActivity(PlayerActivity.intent(this, id, nextTitle.orEmpty()))
        finish()
    }

    // ── Gates + heartbeat + input ─────────────────────────────────────────

    private fun showGate(gate: Gate) {
        // Each gate replaces the spinner with a message and one action. Subscription and purchase
        // only close the player, while login opens pairing.
        b.spinner.visibility = View.GONE; b.gate.visibility = View.VISIBLE
        when (gate) {
            Gate.SUBSCRIPTION -> {
                b.gateTitle.setText(R.string.gate_subscription); b.gateBody.setText(R.string.gate_subscription_body)
                b.gateAction.setText(R.string.gate_close); b.gateAction.setOnClickListener { finish() }
            }
            Gate.PURCHASE -> {
                b.gateTitle.setText(R.string.gate_purchase); b.gateBody.setText(R.string.gate_purchase_body)
                b.gateAction.setText(R.string.gate_close); b.gateAction.setOnClickListener { finish() }
            }
            Gate.LOGIN -> {
                b.gateTitle.setText(R.string.gate_login); b.gateBody.setText(R.string.gate_login_body)
                b.gateAction.setText(R.string.login_title)
                b.gateAction.setOnClickListener { startActivity(Intent(this, PairingActivity::class.java)); finish() }
            }
        }
        // The action button gets focus so a remote can activate it at once.
        b.gateAction.post { b.gateAction.requestFocus() }
    }

    private fun heartbeat() {
        // Progress is reported every 20 s until the player is gone.
        ui.postDelayed({ saveProgress(); if (player != null) heartbeat() }, HEARTBEAT_MS)
    }

    private fun saveProgress() {
        // Direct-URL plays have no playable id to report progress against.
        if (directUrl != null) return
        val pos = player?.currentPosition ?: return
        // Positions under one second are not reported.
        val seconds = (pos / 1000).toInt()
        if (seconds <= 0) return
        // The report runs on the IO dispatcher without waiting for its result.
        scope.launch(Dispatchers.IO) { repo.heartbeat(playableId, seconds) }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only key-down events are handled here; key-up goes straight to the default handling.
        if (event.action != KeyEvent.ACTION_DOWN) return super.dispatchKeyEvent(event)

        // Overlays take precedence in this order (gate, then sheet, then up-next card). Each one
        // handles only Back and leaves other keys to normal focus navigation.
        if (b.gate.visibility == View.VISIBLE) {
            if (event.keyCode == KeyEvent.KEYCODE_BACK) { finish(); return true }
            return super.dispatchKeyEvent(event)
        }
        if (openSheet != null) {
            if (event.keyCode == KeyEvent.KEYCODE_BACK) { closeSheet(); return true }
            return super.dispatchKeyEvent(event)
        }
        if (b.upNext.visibility == View.VISIBLE) {
            if (event.keyCode == KeyEvent.KEYCODE_BACK) { hideUpNext(); return true }
            return super.dispatchKeyEvent(event)
        }

        // Left and right mean seeking unless focus is within the visible button row.
        val onButtons = controlsVisible() && b.plButtons.hasFocus()

        when (event.keyCode) {
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, KeyEvent.KEYCODE_DPAD_RIGHT -> {
                // On the volume button, right raises volume by 0.05; on other buttons it moves
                // focus. Otherwise the key's repeat count drives the seek ramp.
                if (onButtons) { if (b.btnVolume.hasFocus()) { nudgeVolume(+0.05f); return true }; return super.dispatchKeyEvent(event) }
                seekAccelerated(+1, event.repeatCount); return true
            }
            KeyEvent.KEYCODE_MEDIA_REWIND, KeyEvent.KEYCODE_DPAD_LEFT -> {
                if (onButtons) { if (b.btnVolume.hasFocus()) { nudgeVolume(-0.05f); return true }; return super.dispatchKeyEvent(event) }
                seekAccelerated(-1, event.repeatCount); return true
            }
            KeyEvent.KEYCODE_DPAD_UP -> {
                // Up or Down on a hidden bar only reveals it, focusing play after the views are
                // shown.
                if (!controlsVisible()) { showControls(); b.btnPlay.post { b.btnPlay.requestFocus() }; return true }
                if (onButtons) { b.btnPlay.requestFocus(); showControls(); return true }
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                if (!controlsVisible()) { showControls(); b.btnPlay.post { b.btnPlay.requestFocus() }; return true }
                // Down from the player area jumps to the quality button, which puts focus on the
                // button row.
                if (!onButtons) { b.btnQuality.requestFocus(); showControls(); return true }
            }
            // Volume keys only keep a visible bar up; they still go on to the default handling.
            KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN -> { if (controlsVisible()) showControls() }
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                togglePlay(); return true
            }
            // Back steps out in stages: first from the buttons to play, then hides the bar, and
            // finally saves progress and closes.
            KeyEvent.KEYCODE_BACK -> {
                if (onButtons) { b.btnPlay.requestFocus(); return true }
                if (controlsVisible()) { b.controls.visibility = View.GONE; return true }
                saveProgress(); finish(); return true
            }
            KeyEvent.KEYCODE_MEDIA_STOP -> { saveProgress(); finish(); return true }
            KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                // With the bar hidden, select toggles playback; with it visible, the key falls
                // through to click the focused button.
                if (!controlsVisible()) { togglePlay(); showControls(); return true }
            }
            KeyEvent.KEYCODE_CAPTIONS -> { openSheet(SheetKind.SUBTITLE); return true }
            // Without a next item, the key falls through to the default handling.
            KeyEvent.KEYCODE_MEDIA_NEXT -> { if (nextPlayableId != null) { playNext(); return true } }
        }
        // Any key not consumed above keeps a visible bar up for another timeout.
        if (controlsVisible()) showControls()
        return super.dispatchKeyEvent(event)
    }

    /**
     * Timings are in milliseconds. SPEEDS lists the values offered in the speed sheet.
     */
    companion object {
        private const val CONTROLS_TIMEOUT_MS = 4500L
        private const val HEARTBEAT_MS = 20_000L
        private const val SEEK_COMMIT_MS = 380L
        private const val BUBBLE_HIDE_MS = 900L
        private const val TICK_MS = 500L
        private const val VOL_HIDE_MS = 1600L
        private val SPEEDS = floatArrayOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 1.75f, 2f)

        private const val EX_PLAYABLE = "playableId"; private const val EX_TITLE = "title"
        private const val EX_POSITION = "position"
        private const val EX_NEXT_ID = "nextPlayableId"; private const val EX_NEXT_TITLE = "nextTitle"
        private const val EX_DIRECT_URL = "directUrl"

        /**
         * Builds the normal launch intent; any next item passed here enables up-next and autoplay.
         */
        fun intent(
            context: Context, playableId: String, title: String,
            startPositionSeconds: Int = 0,
            nextPlayableId: String? = null, nextTitle: String? = null
        ) = Intent(context, PlayerActivity::class.java).apply {
            putExtra(EX_PLAYABLE, playableId); putExtra(EX_TITLE, title)
            putExtra(EX_POSITION, startPositionSeconds)
            putExtra(EX_NEXT_ID, nextPlayableId); putExtra(EX_NEXT_TITLE, nextTitle)
        }

        /** Plays [url] as-is; progress is not reported for such plays. */
        fun intentDirect(context: Context, url: String, title: String) =
            Intent(context, PlayerActivity::class.java).apply {
                // Only the URL and title are set, so the playable id stays empty and the start
                // position is 0.
                putExtra(EX_DIRECT_URL, url); putExtra(EX_TITLE, title)
            }
    }
}
