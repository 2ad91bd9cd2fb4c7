/*
 * Robolectric tests that drive PlayerActivity against the stub server or a FakeApi, plus the
 * repository's prepare parsing and the clamping in Prefs. RealTimeAudioTrack replaces
 * Robolectric's AudioTrack, so the playback position advances in wall-clock time, and its hold
 * flag can freeze new tracks at zero. Players are opened through play (a full setup) or paused
 * (held audio, paused at the planned start), and both record their controller in opened. After
 * each test, release tears down whatever is still open, while close ends players early so their
 * heartbeats and countdowns stop. Stub.waitUntil drives the main looper until each condition
 * holds.
 */
package ir.zalbebex.tv

import android.content.Intent
import android.media.AudioTrack as Track
import android.os.Looper
import android.view.KeyEvent.*
import android.view.*
import android.widget.TextView
import androidx.media3.common.*
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import ir.zalbebex.shared.core.*
import ir.zalbebex.shared.data.*
import ir.zalbebex.tv.Stub.view
import ir.zalbebex.tv.Stub.text
import ir.zalbebex.tv.Stub.idle
import ir.zalbebex.tv.core.TvConfig
import ir.zalbebex.tv.ui.detail.DetailActivity
import ir.zalbebex.tv.ui.pairing.PairingActivity
import ir.zalbebex.tv.ui.player.PlayerActivity
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.*
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAudioTrack

/**
 * Robolectric's AudioTrack counts written frames as played at once; this one plays them in real time, as a device does.
 * A track made once [hold] is set plays nothing, so its player stays where its plan put it until the test pauses it.
 */
@Implements(Track::class)
class RealTimeAudioTrack : ShadowAudioTrack() {
    /**
     * The real AudioTrack Robolectric injects; it supplies sampleRate and receives the framework's
     * own pause.
     */
    @RealObject private lateinit var track: Track
    /**
     * playedNs sums the nanoseconds of earlier play spans, and since is the nanoTime when the
     * current span began, or -1 while not playing.
     */
    private var playedNs = 0L; private var since = -1L
    /**
     * Read once, when the track is built, so changing hold later leaves existing tracks as they
     * were.
     */
    private val held = hold
    /**
     * Closed spans plus the running one: 2 s played before a pause, then 0.5 s since play, gives
     * 2.5e9 ns.
     */
    private fun elapsed() = playedNs + if (since >= 0) System.nanoTime() - since else 0
    /**
     * A second play while running keeps the span's start, so no time is lost or counted twice.
     */
    @Implementation override fun play() { super.play(); if (since < 0) since = System.nanoTime() }
    /**
     * Folds the running span into playedNs and clears since, then runs AudioTrack's own pause on
     * the real object.
     */
    @Implementation fun pause() { playedNs = elapsed(); since = -1; Shadow.directlyOn<Any?, Track>(track, Track::class.java, "pause") }
    /**
     * A flush restarts the clock at zero; if the track is still playing, the new span starts now.
     */
    @Implementation override fun flush() { super.flush(); playedNs = 0; if (since >= 0) since = System.nanoTime() }
    /**
     * Returns the smaller of the frames written (super) and the frames elapsed time allows; at
     * 44100 Hz, 0.5 s allows 22050 frames even if 88200 were written. A held track always returns
     * 0.
     */
    @Implementation override fun getPlaybackHeadPosition() = if (held) 0 else minOf(super.getPlaybackHeadPosition().toLong(), elapsed() * track.sampleRate / 1_000_000_000).toInt()
    /**
     * Volatile because tests set it on the test thread, while tracks may be built on the player's
     * own thread.
     */
    companion object { @Volatile var hold = false }
}

/** The player against the stub server (its HLS stream is 8 seconds of PCM audio, no video). */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = [RealTimeAudioTrack::class])
class PlayerTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Every controller started by play or paused, so that release can tear it down; close removes
     * the ones already torn down.
     */
    private val opened = mutableListOf<ActivityController<PlayerActivity>>()
    /**
     * Clears the app's singletons and turns hold off, so no state or held audio carries over from
     * an earlier test.
     */
    @Before fun reset() { Stub.resetSingletons(); RealTimeAudioTrack.hold = false }
    /**
     * Pauses, stops and destroys each player still open, so none keeps reporting into the next
     * test.
     */
    @After fun release() = opened.forEach { it.pause().stop().destroy() }
    /** Leaves players the test is done with (onStop, onDestroy), so they report and count down no more. */
    private fun close(vararg done: PlayerActivity) = opened.filter { it.get() in done }.forEach { opened -= it; it.pause().stop().destroy() }

    /**
     * setup() runs the whole lifecycle up to visible, draining the looper as it goes, so playback
     * starts at once.
     */
    private fun play(i: Intent) = Robolectric.buildActivity(PlayerActivity::class.java, i).setup().also { opened += it }.get()
    /**
     * The Player attached to the PlayerView; !! fails before one is attached, so callers go
     * through ready or paused first.
     */
    private val PlayerActivity.exo get() = view<PlayerView>(R.id.player).player!!
    /**
     * A key-down with a zero down and event time; a repeat above 0 stands for a held key.
     */
    private fun PlayerActivity.key(code: Int, repeat: Int = 0) = dispatchKeyEvent(KeyEvent(0, 0, ACTION_DOWN, code, repeat))
    private fun PlayerActivity.shown(id: Int) = view<View>(id).visibility == View.VISIBLE
    private fun PlayerActivity.row(i: Int) = view<ViewGroup>(R.id.sheetList).getChildAt(i)
    /**
     * The sheet's row labels, in order, as the user sees them.
     */
    private fun PlayerActivity.rows() = (0 until view<ViewGroup>(R.id.sheetList).childCount).map { (row(it) as TextView).text.toString() }
    /**
     * Drives the looper until a player is attached and at least STATE_READY; a missing player
     * counts as 0, below every state.
     */
    private fun PlayerActivity.ready() = apply { Stub.waitUntil { (view<PlayerView>(R.id.player).player?.playbackState ?: 0) >= Player.STATE_READY } }
    // Its audio held, paused as soon as the plan starts the player (task by task, before the window's frames run the
    // clock on) and the pause taken by the playback thread: the player stays where the plan put it.
    private fun paused(i: Intent): PlayerActivity {
        // Set before the player exists, so the track it builds reports position 0 and playback
        // cannot move past the plan's start.
        RealTimeAudioTrack.hold = true
        // Steps the lifecycle by hand rather than calling setup(), leaving visible() for later, so
        // the pause lands before the window's frames run the clock.
        val c = Robolectric.buildActivity(PlayerActivity::class.java, i).create().start().postCreate(null).resume().also { opened += it }
        val main = shadowOf(Looper.getMainLooper())
        // Runs main-looper tasks one at a time and stops as soon as a player is attached.
        Stub.waitUntil(step = { if (!main.isIdle) main.runOneTask() }) { c.get().view<PlayerView>(R.id.player).player != null }
        (c.get().exo as ExoPlayer).run { pause(); createMessage { _, _ -> }.send().blockUntilDelivered() }
        // Only after the pause has reached the playback thread does the window become visible, and
        // the helper then waits for READY.
        return c.visible().topActivityResumed(true).get().ready()
    }
    /**
     * The position the server stored in continue-watching for id, or null when that item is not
     * listed.
     */
    private fun resumedAt(id: String) = runBlocking { Repo(app).continueWatching() }.firstOrNull { it.playableId == id }?.positionSeconds

    @Test fun filmFromDetailPlaysItsPlanWithControlsSettingsAndProgress() {
        // Config comes from the stub before any screen opens, so the max height, the languages and
        // the resume minimum come from it.
        Stub.up(); runBlocking { TvConfig.refresh(app) }
        Stub.signIn(app, "player-viewer")
        val detail = Robolectric.buildActivity(DetailActivity::class.java, DetailActivity.intent(app, KOOCH_TITLE, "")).setup().get()
        val playButton = detail.view<View>(R.id.btnPlay)
        // The play button gets its listener only once the detail's data has loaded.
        Stub.waitUntil { playButton.hasOnClickListeners() }
        playButton.performClick()
        // The player is the activity the detail screen started when play was clicked.
        val a = play(shadowOf(detail).nextStartedActivity).ready(); val exo = a.exo
        // Play/pause toggles playWhenReady off.
        a.key(KEYCODE_MEDIA_PLAY_PAUSE)
        assertFalse(exo.playWhenReady)
        // The plan's URL, its subtitles (mime from their format), the configured max height and languages.
        val item = exo.currentMediaItem!!.localConfiguration!!
        assertTrue(item.uri.toString().endsWith("/media/$KOOCH/hls"))
        // Two subtitle tracks, each given the VTT mime type.
        assertEquals(listOf(MimeTypes.TEXT_VTT, MimeTypes.TEXT_VTT), item.subtitleConfigurations.map { it.mimeType })
        val tp = exo.trackSelectionParameters
        assertEquals(listOf(1080, listOf("fa"), listOf("fa")), listOf(tp.maxVideoHeight, tp.preferredAudioLanguages, tp.preferredTextLanguages))

        // Sheet choices apply and show as badges; subtitle size is a sheet of its own.
        a.view<View>(R.id.btnSpeed).performClick(); a.row(4).performClick(); a.key(KEYCODE_BACK)
        // Row 4 of the speed sheet is 1.5× (rows: 0.5, 0.75, normal, 1.25, 1.5…); row 1 of the
        // aspect sheet is zoom.
        a.view<View>(R.id.btnAspect).performClick(); a.row(1).performClick(); a.key(KEYCODE_BACK)
        assertEquals(1.5f, exo.playbackParameters.speed)
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, a.view<PlayerView>(R.id.player).resizeMode)
        // Active choices joined by a middle dot, in Persian digits with a Persian decimal sign.
        val badges = "${a.getString(R.string.pl_speed)} ۱٫۵×  ·  ${a.getString(R.string.pl_aspect_zoom)}"
        assertEquals(badges, a.text(R.id.plState))
        a.view<View>(R.id.btnSubtitle).performClick(); a.row(2).performClick()
        // Selecting row 2 applies only once the player reports the English text track as selected.
        Stub.waitUntil { exo.currentTracks.groups.any { it.type == C.TRACK_TYPE_TEXT && it.isSelected && it.getTrackFormat(0).language == "en" } }
        assertEquals("✓  English", a.rows()[2])
        // Row 3 of the subtitle sheet opens the size sheet rather than picking a track.
        a.row(3).performClick()
        assertEquals(a.getString(R.string.pl_sub_size), a.text(R.id.sheetTitle))
        // Row 2 of the size sheet stores the large size in Prefs.
        a.row(2).performClick(); a.key(KEYCODE_BACK)
        assertEquals(Prefs.SUB_LARGE, Prefs.get(app).subtitleSizeKey)

        // Volume button and left; then up, play, and right seeks (to the end: the player closes, reporting 8 s).
        a.view<View>(R.id.btnVolume).requestFocus()
        assertTrue(a.shown(R.id.volBox))
        a.key(KEYCODE_DPAD_LEFT)
        // One left press leaves the volume at 0.95.
        assertEquals(0.95f, exo.volume, 0.001f)
        // Play/pause resumes playback, so the seek that follows runs from a live position.
        a.key(KEYCODE_DPAD_UP); a.key(KEYCODE_MEDIA_PLAY_PAUSE)
        val at = exo.currentPosition; a.key(KEYCODE_DPAD_RIGHT)
        // The bubble shows a target of 00:08: the seek is clamped to the stream's 8-second length.
        assertEquals("۰۰:۰۸   »", a.text(R.id.plSeekBubble))
        assertEquals(at, exo.currentPosition)   // the seek waits for a quiet interval
        // Reaching the end finishes the activity, and then progress is reported.
        Stub.waitUntil { a.isFinishing }
        close(a)
        // The report stores 8 seconds, and the title counts as seen.
        Stub.waitUntil { resumedAt(KOOCH) == 8 }
        assertTrue(KOOCH_TITLE in runBlocking { Repo(app).seenTitleIds() })

        // Reopened from the continue row: resumes past the minimum, choices kept; leaving reports.
        val r = paused(PlayerActivity.intent(app, KOOCH, "", 3))
        assertEquals(3000L, r.exo.currentPosition)
        // Speed and volume come back from Prefs, not from defaults.
        assertEquals(listOf(1.5f, 0.95f), listOf(r.exo.playbackParameters.speed, r.exo.volume))
        assertEquals(badges, r.text(R.id.plState))
        // Back is pressed until the activity is finishing, at most three times.
        repeat(3) { if (!r.isFinishing) r.key(KEYCODE_BACK) }
        // Leaving reports the 3-second position.
        Stub.waitUntil { resumedAt(KOOCH) == 3 }
        close(r)
        // While a player is open, its 20-second heartbeat reports.
        paused(PlayerActivity.intent(app, FOX, "", 5))
        idle(20_000)
        Stub.waitUntil { resumedAt(FOX) == 5 }
    }

    @Test fun gatesFollowThePlanAndOfflineRetriesOnceTheServerIsBack() {
        // Nothing listens on this port yet, so the first load fails and shows the offline gate.
        val port = Stub.down()
        val offline = play(PlayerActivity.intent(app, KOOCH, ""))
        Stub.waitUntil { offline.text(R.id.gateTitle) == offline.getString(R.string.offline_title) }
        // The stub is started on that same port with this test's data file, so retrying now
        // succeeds.
        Stub.url("player-paid.json", port)
        offline.view<View>(R.id.gateAction).performClick()
        assertFalse(offline.ready().shown(R.id.gate))

        // Opens id and waits until its gate is shown.
        fun gate(id: String) = play(PlayerActivity.intent(app, id, "")).also { Stub.waitUntil { it.shown(R.id.gate) } }
        val login = gate(LOGIN_GATED)
        assertEquals(app.getString(R.string.gate_login), login.text(R.id.gateTitle))
        login.view<View>(R.id.gateAction).performClick()
        // The login gate's action starts pairing.
        assertEquals(PairingActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertEquals(app.getString(R.string.gate_purchase), gate(PURCHASE_GATED).text(R.id.gateTitle))
        Stub.signIn(app, "player-unpaid")
        val unpaid = gate(SUBSCRIPTION_GATED)
        assertEquals(app.getString(R.string.gate_subscription), unpaid.text(R.id.gateTitle))
        unpaid.view<View>(R.id.gateAction).performClick()
        // The subscription gate's action closes the player.
        assertTrue(unpaid.isFinishing)
        // Only this test's data file gives "player-paid" a plan.
        Stub.signIn(app, "player-paid")
        // With a plan, the same item plays with no gate.
        assertFalse(play(PlayerActivity.intent(app, SUBSCRIPTION_GATED, "")).ready().shown(R.id.gate))
    }

    @Test fun directPlaysReportNothingAndUpNextCountsDownCancelsOrStartsTheNextEpisode() {
        Stub.up(); runBlocking { TvConfig.refresh(app) }
        Stub.signIn(app, "player-direct")
        // The stub base, saved so it can be restored after the API is pointed at FakeApi.
        val stub = AppInfo.apiBase
        FakeApi().use { api ->   // an AI item's direct URL plays to its end without any progress request
            AppInfo.init(api.base, "t")
            // The media comes from the stub, while any API call lands in FakeApi, so api.requests
            // shows whether progress was reported.
            val direct = play(PlayerActivity.intentDirect(app, "$stub/media/$AI/hls", "")).ready()
            direct.key(KEYCODE_DPAD_RIGHT)
            Stub.waitUntil { direct.isFinishing }
            close(direct)
            // No request whose path contains "sessions" was made.
            assertTrue(api.requests.none { "sessions" in it })
        }
        AppInfo.init(stub, "t")
        // EP1 with EP2 as the next episode, opened paused at position seconds.
        fun episode(position: Int) = paused(PlayerActivity.intent(app, EP1, "", position, EP2, ""))
        // playableId of the activity this player started, or null if it started none.
        fun PlayerActivity.nextId() = shadowOf(this).nextStartedActivity?.getStringExtra("playableId")
        // 2 s is not past the configured minimum: the episode starts at 0.
        val early = episode(2)
        // Starting from 2 s falls to 0, while 3 s (below) is kept.
        assertEquals(0L, early.exo.currentPosition)
        // From 3 s the card (countdown 5) shows at once; play starts the next episode.
        val played = episode(3)
        Stub.waitUntil { played.shown(R.id.upNext) }
        // Either 5 or 4, since one countdown tick may already have passed by the time the check
        // runs.
        assertTrue(played.text(R.id.upNextText) in listOf(4, 5).map { app.getString(R.string.pl_up_next, it) })
        played.view<View>(R.id.upNextPlay).performClick()
        assertEquals(EP2, played.nextId())
        // Closed so their countdowns don't start activities during the rest of the test.
        close(early, played)
        // Cancel hides the card and stops its countdown; else reaching zero starts the next episode.
        val cancelled = episode(3)
        Stub.waitUntil { cancelled.shown(R.id.upNext) }
        cancelled.view<View>(R.id.upNextCancel).performClick()
        val counted = episode(3)
        Stub.waitUntil { counted.shown(R.id.upNext) }
        // 5.1 s on the fake clock runs all five ticks.
        idle(5_100)
        assertTrue(counted.isFinishing && counted.nextId() == EP2)
        // Cancelling stopped that countdown: the same 5.1 s neither showed the card again nor
        // finished the activity.
        assertFalse(cancelled.shown(R.id.upNext) || cancelled.isFinishing)
    }

    @Test fun heldSeekAcceleratesAndCommitsOnceAfterTheIntroAndLabelsRead() {
        // With no server there is no config, so built-in steps and the intro apply.
        Stub.down()   // no config: the built-in steps (10 s, long 60 s) and the intro
        // A loopback socket that accepts connections but never reads or answers.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { silent ->
            // An HLS stream that never answers keeps the duration unknown: no target is clamped.
            val a = play(PlayerActivity.intentDirect(app, "http://127.0.0.1:${silent.localPort}/s.m3u8", ""))
            // The intro covers the player first, and the controls show once it hides.
            assertTrue(a.shown(R.id.intro))
            Stub.waitUntil { !a.shown(R.id.intro) }
            assertTrue(a.shown(R.id.controls))
            // Repeat counts 0, 1, 6 and 14 move the target to 10, 30, 90 and 270 s, that is, steps
            // of 10, 20, 60 and 180 s.
            val bubbles = listOf(0, 1, 6, 14).map { a.key(KEYCODE_DPAD_RIGHT, it); a.text(R.id.plSeekBubble) }
            assertEquals(listOf("۰۰:۱۰   »", "۰۰:۳۰   »", "۰۱:۳۰   »", "۰۴:۳۰   »"), bubbles)
            a.key(KEYCODE_DPAD_LEFT)
            // A left press then takes 10 s off, giving 260 s, with the arrow reversed.
            assertEquals("۰۴:۲۰   «", a.text(R.id.plSeekBubble))
            // No seek has happened yet: the presses only move the bubble's target.
            assertEquals(0L, a.exo.currentPosition)
            idle(400)
            // After 400 quiet ms there is a single seek, to 260 s.
            assertEquals(260_000L, a.exo.currentPosition)

            a.view<View>(R.id.btnSpeed).performClick()
            // Seven speeds, and the current one (normal) is marked with a check.
            assertEquals(listOf("۰٫۵×", "۰٫۷۵×", "✓  عادی", "۱٫۲۵×", "۱٫۵×", "۱٫۷۵×", "۲×"), a.rows())
            // languageName is private, so it is reached through reflection.
            val language = PlayerActivity::class.java.getDeclaredMethod("languageName", String::class.java).apply { isAccessible = true }
            // A region is ignored (en-US maps as en), an unknown code comes back unchanged, and
            // null stays null.
            assertEquals(listOf("فارسی", "انگلیسی", "xx", null), listOf("fa", "en-US", "xx", null).map { language.invoke(a, it) })
        }
    }

    @Test fun prepareMapsRefusalsToGatesAndParsesTracks() {
        // Nothing listens at the default base; every API call goes to FakeApi.
        Stub.down()
        val repo = Repo(app)
        FakeApi().use { api ->
            AppInfo.init(api.base, "t")
            // Registers the body and status that FakeApi returns for that playable's prepare call.
            fun on(id: String, body: String, code: Int = 200) = api.on("/playback/playables/$id/prepare", body, code)
            on("a", """{"error":{"code":"LOGIN_REQUIRED"}}""", 401); on("b", """{"error":{"code":"PURCHASE_REQUIRED"}}""", 403)
            on("c", """{"data":{"access":{"allowed":false,"requiresLogin":true,"reason":"SUBSCRIPTION_REQUIRED"}}}""")
            on("d", """{"data":{"access":{"allowed":false,"reason":"RENTAL_REQUIRED"}}}""")
            on("e", """{"data":{"access":{"allowed":false}}}"""); on("f", """{"error":{"code":"INTERNAL"}}""", 500)
            on("g", """{"data":{"playable":{"durationSeconds":0},"playback":{"url":"u","format":"HLS"},"available":{
                "renditions":[{"id":"r","qualityLabel":"q","format":"HLS","url":"v","height":720,"bitrate":0},{"id":"x","height":480}],
                "audioTracks":[{"id":"a","languageCode":"fa","isDefault":true}],
                "subtitleTracks":[{"id":"s","languageCode":"en","label":"En","format":"SRT","url":"w","isForced":true},{"id":"y"}]}}}""")
            val plans = listOf("a", "b", "c", "d", "e").map { runBlocking { repo.prepare(it) } }
            // A gate is chosen as follows: 401 or requiresLogin gives LOGIN (c, even with a
            // subscription reason), PURCHASE or RENTAL gives PURCHASE, and a refusal with no
            // reason gives SUBSCRIPTION.
            assertEquals(listOf(Gate.LOGIN, Gate.PURCHASE, Gate.LOGIN, Gate.PURCHASE, Gate.SUBSCRIPTION), plans.map { it.gate })
            // An error code with no gate mapping, sent with 500, throws instead of giving a plan.
            assertThrows(Http.HttpFailure::class.java) { runBlocking { repo.prepare("f") } }
            // The rendition and subtitle entries that lack fields ("x", "y") are left out, and the
            // zero bitrate becomes null.
            assertEquals(PlaybackPlan("u", "HLS", listOf(Rendition("r", "q", "HLS", "v", 720, null)),
                listOf(AudioTrack("a", "fa", "fa", true)), listOf(SubtitleTrack("s", "en", "En", "SRT", "w", false, true)), null, null),
                runBlocking { repo.prepare("g") })
        }
    }

    @Test fun prefsClampStoredChoicesAndMapSubtitleSizes() {
        Stub.down()
        val p = Prefs.get(app)
        // No subtitle scale is set until a size is chosen.
        assertNull(p.getSubtitleScale())
        p.playbackSpeed = 9f; p.volume = -1f; p.aspectMode = 7
        // Out-of-range values are clamped: speed to at most 4, volume to at least 0, aspect to at
        // most 3.
        assertEquals(listOf(4f, 0f, 3), listOf(p.playbackSpeed, p.volume, p.aspectMode))
        p.playbackSpeed = 0.1f; p.volume = 3f
        // Speed has a floor of 0.25, and volume a ceiling of 1.
        assertEquals(listOf(0.25f, 1f), listOf(p.playbackSpeed, p.volume))
        // An unknown key such as "huge" scales like "medium", at 1.1.
        assertEquals(listOf(0.9f, 1.1f, 1.35f, 1.7f, 1.1f), listOf("small", "medium", "large", "xlarge", "huge").map { p.subtitleSizeKey = it; p.getSubtitleScale() })
    }

    /**
     * Ids from the stub's data that the tests play, gate or open.
     */
    private companion object {
        const val KOOCH_TITLE = "ujzde8gxd6ncf10epf91dhodz"; const val KOOCH = "doc9is0j8ht9lgmxg9edn581u"; const val FOX = "9uvw53efr4edt2sywb3wkh5dn"
        const val SUBSCRIPTION_GATED = "oa5lqsaj08xui6d39zzzzg4zd"; const val LOGIN_GATED = "5344tfjgvq4k7bn7xj8b7tfq7"
        const val PURCHASE_GATED = "wxfogo4mvn4a4wfhym4l1vfz3"; const val AI = "o35ye4scmejvqtia4d5rgn5s7"
        const val EP1 = "enthjxjqi3ogz5kok16zv0mwu"; const val EP2 = "qzj865ufrdl1erbfqfoeqh3av"
    }
}
