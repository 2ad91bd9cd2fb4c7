/*
 * Drives PairingActivity and SettingsActivity under Robolectric, mostly against the stub server
 * and once against a FakeApi with scripted pairing answers. The stub's approve and deny endpoints
 * stand in for the phone: the test posts the code it reads off the screen. Waits poll the
 * on-screen status text until it matches a string resource, and key presses go through
 * dispatchKeyEvent so the focused button acts. The settings tests sign in first or refresh the
 * config, so the screen's text can be checked against the session and the config.
 */
package ir.zalbebex.tv

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ir.zalbebex.shared.core.AppInfo
import ir.zalbebex.shared.core.Session
import ir.zalbebex.tv.Stub.view
import ir.zalbebex.tv.Stub.text
import ir.zalbebex.tv.core.TvConfig
import ir.zalbebex.tv.ui.common.TvMenu
import ir.zalbebex.tv.ui.home.HomeActivity
import ir.zalbebex.tv.ui.pairing.PairingActivity
import ir.zalbebex.tv.ui.settings.SettingsActivity
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/** Pairing sign-in and the settings/account screen, against the stub server. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PairingTest {

    @Before fun reset() = Stub.resetSingletons()
    @After fun settle() = Stub.settle()

    /**
     * Sends a full press, down then up, through the activity's dispatch, so the focused view
     * handles it.
     */
    private fun Activity.press(code: Int) {
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code)); dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
    }

    /**
     * Clicks the top bar's account entry and returns the intent it started.
     */
    private fun account(home: HomeActivity): Intent {
        val nav = home.view<ViewGroup>(R.id.nav)
        nav.getChildAt(TvMenu.current(home).indexOfFirst { it.action == "account" }).performClick()
        return shadowOf(home).nextStartedActivity
    }

    @Test fun accountEntryPairsThroughThePhoneThenLeadsToSettingsWithTheName() {
        Stub.up()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        Stub.waitUntil { home.view<RecyclerView>(R.id.rows).childCount > 0 }
        // Started with the intent the account entry produced, as a real click would.
        val pair = Robolectric.buildActivity(PairingActivity::class.java, account(home)).setup().get()
        Stub.waitUntil { pair.text(R.id.pStatus) == pair.getString(R.string.login_waiting) }
        // The approval address shown is the API base plus the stub's approve path.
        assertEquals(System.getProperty(Stub.PROP) + "/stub/pair/approve", pair.text(R.id.pUrl))
        // Approves the code shown on screen, as the phone would.
        Stub.post("/stub/pair/approve", JSONObject().put("userCode", pair.text(R.id.pCode)).put("name", "pair-viewer"))
        Stub.waitUntil { pair.text(R.id.pStatus) == pair.getString(R.string.login_done) }
        assertEquals("pair-viewer", Session.get(pair).profileName)
        // The pairing screen closes itself after success.
        Stub.waitUntil { pair.isFinishing }
        // Once signed in, the same entry leads to settings, which shows the name.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, account(home)).setup().get()
        assertEquals(settings.getString(R.string.signed_in_as, "pair-viewer"), settings.text(R.id.stAccount))
    }

    @Test fun deniedCodeOffersANewCodeAndGuestCloses() {
        Stub.up()
        val pair = Robolectric.buildActivity(PairingActivity::class.java).setup().get()
        Stub.waitUntil { pair.text(R.id.pStatus) == pair.getString(R.string.login_waiting) }
        val first = pair.text(R.id.pCode)
        // Denying the shown code should end it.
        Stub.post("/stub/pair/deny", JSONObject().put("userCode", first))
        Stub.waitUntil { pair.text(R.id.pStatus) == pair.getString(R.string.login_expired) }
        // After an expired code, focus is on the new-code button.
        assertTrue(pair.view<View>(R.id.pNewCode).isFocused)
        pair.press(KeyEvent.KEYCODE_DPAD_CENTER)
        Stub.waitUntil { pair.text(R.id.pStatus) == pair.getString(R.string.login_waiting) }
        // Center asks for a fresh code that differs from the denied one.
        assertTrue(pair.text(R.id.pCode) != first)
        // While waiting, focus moves to the guest button.
        assertTrue(pair.view<View>(R.id.pGuest).isFocused)
        pair.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(pair.isFinishing)
        // Leaving as guest does not sign in.
        assertFalse(Session.get(pair).isSignedIn())
    }

    @Test fun pollsNoFasterThanThreeSecondsKeepsPollingOnOtherFailuresAndEndsTheCodeOnExpiry() {
        // The server asks for a 1 s interval; the code lasts 8 s.
        val fake = FakeApi().on("/tv/pair/start", """{"data":{"deviceCode":"d","userCode":"ABCD2345","interval":1,"expiresIn":8}}""")
            .on("/tv/pair/poll", """{"data":{"status":"pending","interval":1}}""")
        System.setProperty(Stub.PROP, fake.base)
        // requests is locked while counting, since the fake records requests on its own thread.
        fun polls() = synchronized(fake.requests) { fake.requests.count { it.endsWith("/tv/pair/poll") } }
        val pair = Robolectric.buildActivity(PairingActivity::class.java).setup().get()
        Stub.waitUntil { pair.text(R.id.pStatus) == pair.getString(R.string.login_waiting) }
        var t0 = SystemClock.uptimeMillis()
        for (n in 1..2) {
            Stub.waitUntil { polls() == n }
            // The server asks for 1 s; the floor is 3 s (less the few frames the test sees the request late).
            assertTrue(SystemClock.uptimeMillis() - t0 >= 2_500)
            t0 = SystemClock.uptimeMillis()
            // From the second poll on, the server fails with BUSY, and polling should go on
            // anyway.
            fake.on("/tv/pair/poll", """{"error":{"code":"BUSY"}}""", 500)
        }
        // Past its expiresIn the code ends without asking the server again.
        Stub.waitUntil { pair.text(R.id.pStatus) == pair.getString(R.string.login_expired) }
        // Polls land near 3 s and 6 s. A third near 9 s would fall past the 8 s expiresIn, so the
        // count stays at 2.
        assertEquals(2, polls())
        assertTrue(pair.view<View>(R.id.pNewCode).isFocused)
        fake.close()
    }

    @Test fun offlineShowsOfflineTextPairingOffByConfigMakesNoRequestAndDisablesLogin() {
        // With the server down, pairing shows the offline title and offers a new code.
        Stub.down()
        val off = Robolectric.buildActivity(PairingActivity::class.java).setup().get()
        Stub.waitUntil { off.text(R.id.pStatus) == off.getString(R.string.offline_title) }
        assertTrue(off.view<View>(R.id.pNewCode).isFocused)
        // This config turns pairing off.
        val fake = FakeApi().on("/tv/config", """{"data":{"pairingEnabled":false}}""")
        // Points the client at the fake, so refresh reads its config.
        AppInfo.init(fake.base, "t")
        runBlocking { TvConfig.refresh(off) }
        val pair = Robolectric.buildActivity(PairingActivity::class.java).setup().get()
        // With pairing off, only the guest choice is offered and the new-code button is gone.
        assertTrue(pair.view<View>(R.id.pGuest).isFocused)
        assertEquals(View.GONE, pair.view<View>(R.id.pNewCode).visibility)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Settings also disables its sign-in control.
        assertFalse(settings.view<View>(R.id.stAuth).isEnabled)
        // No pairing endpoint was called at any point.
        assertTrue(fake.requests.none { "/tv/pair/" in it })
        fake.close()
    }

    @Test fun settingsShowsAccountSubscriptionVersionNoticeAndLogsOutToGuest() {
        Stub.up()
        val app = RuntimeEnvironment.getApplication()
        // The refreshed config supplies the expected notice and subscribe text.
        val cfg = runBlocking { TvConfig.refresh(app) }
        Stub.signIn(app, "settings-viewer")
        val s = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertEquals(s.getString(R.string.signed_in_as, "settings-viewer"), s.text(R.id.stAccount))
        Stub.waitUntil { Stub.jobsDone(s) }   // the subscription answer has landed before the logout below
        assertEquals(s.getString(R.string.sub_inactive), s.text(R.id.stSubState))
        assertEquals(s.getString(R.string.settings_version, "2.8"), s.text(R.id.stVersion))
        assertEquals(cfg.noticeText, s.text(R.id.stHint))
        // With a session, center on the settings screen signs out.
        s.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertFalse(Session.get(app).isSignedIn())
        assertEquals(s.getString(R.string.not_signed_in), s.text(R.id.stAccount))
        assertEquals(s.getString(R.string.sub_guest_state), s.text(R.id.stSubState))
        // After logout, the guest view shows the config's subscribe address and hint.
        assertEquals(cfg.subscribeUrl, s.text(R.id.stBuyUrl))
        assertEquals(cfg.subscribeHint, s.text(R.id.stBuyHint))
        assertEquals(View.VISIBLE, s.view<View>(R.id.stBuyCard).visibility)
        // The same key now leads to pairing.
        s.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(PairingActivity::class.java.name, shadowOf(s).nextStartedActivity.component!!.className)
    }

    @Test fun paidPlanFromTheTestsDataFileShowsActiveWithDaysLeft() {
        // Loads the paid.json data set, so the signed-in viewer has an active plan.
        Stub.up("paid.json")
        val app = RuntimeEnvironment.getApplication()
        Stub.signIn(app, "paid-viewer")
        val s = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        Stub.waitUntil { s.text(R.id.stSubState) == s.getString(R.string.sub_active) }
        // Days left, counted as whole days: the millisecond gap divided by 86,400,000 ms, with any
        // part day dropped.
        val days = (Instant.parse("2099-12-31T00:00:00Z").toEpochMilli() - System.currentTimeMillis()) / 86_400_000
        assertEquals(s.getString(R.string.sub_days_left, "Gold", days.toInt()), s.text(R.id.stSubDetail))
    }
}
