/*
 * Tests for Session's access-token refresh and for Repo's pick of the current subscription, run
 * against the stub server or a FakeApi chosen through Stub.PROP. The shared core package is
 * instrumented so Session reads Robolectric's clock, and later() moves that clock forward to age a
 * token without waiting. A token of 11 minutes is still used, while 13 minutes forces a refresh.
 * Concurrent callers share a single refresh, and only a 401 or 403 refresh clears the session.
 * Each test starts from fresh singletons.
 */
package ir.zalbebex.tv

import android.os.Looper
import ir.zalbebex.shared.core.AppInfo
import ir.zalbebex.shared.core.Http
import ir.zalbebex.shared.core.Session
import ir.zalbebex.shared.data.Repo
import ir.zalbebex.shared.data.SubscriptionState
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

/** Session refresh and the subscription rule that settings shows. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(instrumentedPackages = ["ir.zalbebex.shared.core"])   // Session reads Robolectric's clock
class SessionTest {

    @Before fun reset() = Stub.resetSingletons()

    /**
     * Advances the main looper, and with it the fake clock Session reads, by whole minutes.
     */
    private fun later(minutes: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes))

    @Test fun staleTokenIsRefreshedThroughTheStubAndTheNewOneServesRequests() {
        Stub.up()
        val app = RuntimeEnvironment.getApplication()
        // A real pairing through the stub gives a genuine access and refresh token pair.
        val session = Stub.signIn(app, "refresh-viewer")
        val old = runBlocking { session.accessToken() }!!
        // 13 minutes makes the token stale, so the next authenticated call refreshes first.
        later(13)
        val repo = Repo(app)
        assertTrue(runBlocking { repo.toggleWatchlist("ujzde8gxd6ncf10epf91dhodz", true) })
        assertTrue(runBlocking { repo.inWatchlist("ujzde8gxd6ncf10epf91dhodz") })
        assertNotEquals(old, runBlocking { session.accessToken() })
        // The stub rejects the replaced token with 401.
        val stale = runCatching { runBlocking { Http.get("/user-library/watchlist", old) } }.exceptionOrNull()
        assertEquals(401, (stale as Http.HttpFailure).code)
    }

    @Test fun refreshesOnlyPastTwelveMinutesOnceForConcurrentCallers() {
        FakeApi().on("/auth/refresh", """{"data":{"accessToken":"a2","refreshToken":"r2"}}""").use { fake ->
            System.setProperty(Stub.PROP, fake.base)
            val session = Session.get(RuntimeEnvironment.getApplication())
            session.save("a1", "r1", "p", "n")
            // At 11 minutes the token is still current, and no refresh request is sent.
            later(11)
            assertEquals("a1", runBlocking { session.accessToken() })
            assertTrue(fake.requests.none { "refresh" in it })
            later(2)
            // Six callers on IO threads ask at once after 13 minutes; all get a2 from a single
            // POST.
            val tokens = runBlocking { (1..6).map { async(Dispatchers.IO) { session.accessToken() } }.awaitAll() }
            assertEquals(listOf("a2"), tokens.distinct())
            assertEquals(listOf("POST /auth/refresh"), fake.requests.filter { "refresh" in it })
        }
    }

    @Test fun rejectedRefreshSignsOutOtherFailuresKeepTheSession() {
        val fake = FakeApi()
        System.setProperty(Stub.PROP, fake.base)
        val session = Session.get(RuntimeEnvironment.getApplication())
        // For each refresh status: 401 and 403 sign the user out, while 500 and 0 (no connection)
        // keep the session. In every case, accessToken returns null.
        for ((code, kept) in listOf(401 to false, 403 to false, 500 to true, 0 to true)) {
            fake.on("/auth/refresh", """{"error":{"code":"NO"}}""", code)
            // For 0, the API base moves to a port with no listener, so the refresh fails to
            // connect instead of getting a status.
            if (code == 0) AppInfo.init("http://127.0.0.1:" + Stub.down(), "t")
            session.save("a", "r", "p", "n")
            later(13)
            assertNull(runBlocking { session.accessToken() })
            assertEquals("HTTP $code", kept, session.isSignedIn())
        }
        fake.close()
    }

    /**
     * The running grant with the latest end wins, and its status is matched regardless of case:
     * "active" +5 and "ACTIVE" +30 are both running, so B wins over the ended grant and over
     * CANCELLED +90.
     */
    @Test fun subscriptionPicksTheRunningGrantWithTheLatestEndAndCountsItsDays() {
        val today = LocalDate.now(ZoneOffset.UTC)
        fun grant(status: String, end: LocalDate?, plan: String) =
            """{"status":"$status",${end?.let { "\"endsAt\":\"${it}T00:00:00Z\"," } ?: ""}"subscriptionPlan":{"name":"$plan"}}"""
        FakeApi().use { fake ->
            System.setProperty(Stub.PROP, fake.base)
            val app = RuntimeEnvironment.getApplication()
            Session.get(app).save("a", "r", "p", "n")
            fun sub(vararg grants: String, code: Int = 200): SubscriptionState {
                fake.on("/commerce/subscriptions", """{"data":[${grants.joinToString(",")}]}""", code)
                return runBlocking { Repo(app).subscription() }
            }
            // Whole days from now to midnight UTC of end, truncated; 29.5 days ahead gives 29.
            val days = { end: LocalDate -> ((end.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli() - System.currentTimeMillis()) / 86_400_000).toInt() }
            assertEquals(SubscriptionState(true, "B", today.plusDays(30).toString(), days(today.plusDays(30))),
                sub(grant("ACTIVE", today.minusDays(3), "old"), grant("active", today.plusDays(5), "A"),
                    grant("ACTIVE", today.plusDays(30), "B"), grant("CANCELLED", today.plusDays(90), "C")))
            // A running grant with no end is active, with no end date or day count.
            assertEquals(SubscriptionState(true, "D", null, null), sub(grant("ACTIVE", null, "D")))
            // Only an ended grant: inactive, yet its plan, its date and a negative day count are
            // still reported.
            assertEquals(SubscriptionState(false, "old", today.minusDays(3).toString(), days(today.minusDays(3))), sub(grant("ACTIVE", today.minusDays(3), "old")))
            assertFalse(sub().active)
            // An empty list or a 500 reads as inactive.
            assertFalse(sub(grant("ACTIVE", null, "E"), code = 500).active)
        }
    }
}
