/*
 * Runs a TV pairing screen: it asks the server for a pairing code, shows it, then polls on a
 * main-thread Handler until the code is approved, rejected or past its deadline. startPairing,
 * poll, onApproved and expire share deviceCode, intervalMs and expiresAt, and each path that
 * starts or ends pairing clears the Handler queue first, so older queued callbacks are dropped.
 * Network calls run on the IO dispatcher inside scope, and their results are applied to the views
 * after withContext returns.
 */
package ir.zalbebex.tv.ui.pairing

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import ir.zalbebex.shared.core.Http
import ir.zalbebex.shared.core.Session
import ir.zalbebex.shared.core.optStringOrNull
import ir.zalbebex.tv.BuildConfig
import ir.zalbebex.tv.R
import ir.zalbebex.tv.core.TvConfig
import ir.zalbebex.tv.databinding.ActivityPairingBinding
import ir.zalbebex.tv.ui.common.TvActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * گردش جفت‌سازی:
 * 1) POST /tv/pair/start → deviceCode + کد/لینک نمایشی
 * 2) Poll هر «interval» ثانیه → POST /tv/pair/poll
 * 3) وقتی status=approved → توکن‌ها را در Session ذخیره و بستن صفحه
 * اگر ارور شد/منقضی شد → دکمهٔ «کد جدید» و مسیر مهمان.
 */
class PairingActivity : TvActivity() {

    private lateinit var b: ActivityPairingBinding
    private lateinit var session: Session
    private lateinit var config: TvConfig
    private val ui = Handler(Looper.getMainLooper())

    private var deviceCode: String? = null
    /**
     * Default poll delay, replaced by the server's interval once a code is issued.
     */
    private var intervalMs = 5_000L
    /**
     * Wall-clock deadline in milliseconds; it stays 0 until a start response sets it.
     */
    private var expiresAt = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityPairingBinding.inflate(layoutInflater)
        setContentView(b.root)
        session = Session.get(this)
        config = TvConfig.current(this)
        b.pUrl.text = config.pairingVerificationUrl
        b.pNewCode.setOnClickListener { startPairing() }
        b.pGuest.setOnClickListener { finish() }
        // With pairing disabled, no request is made and only the guest button remains, so no
        // Handler callbacks are ever posted.
        if (!config.pairingEnabled) {
            b.pCode.text = "—"
            b.pStatus.setText(R.string.pl_none)
            b.pNewCode.visibility = android.view.View.GONE
            b.pGuest.post { b.pGuest.requestFocus() }
            return
        }
        startPairing()
    }

    override fun onDestroy() {
        // Drops pending poll or finish callbacks so they do not run after the activity is
        // destroyed.
        ui.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun startPairing() {
        // Cancels any queued poll from an earlier code, and clearing deviceCode makes poll return
        // at once if it runs before the new code arrives.
        ui.removeCallbacksAndMessages(null)
        deviceCode = null
        b.pCode.text = "…"
        b.pStatus.setText(R.string.loading)
        scope.launch {
            try {
                val body = JSONObject()
                    .put("deviceName", "${Build.MANUFACTURER} ${Build.MODEL}".trim())
                    .put("deviceModel", Build.DEVICE)
                    .put("appVersion", BuildConfig.VERSION_NAME)
                val r = withContext(Dispatchers.IO) { Http.post("/tv/pair/start", body) }
                deviceCode = r.optStringOrNull("deviceCode")
                // Prefers the formatted display code, then the raw code, then empty text.
                val display = r.optStringOrNull("userCodeDisplay") ?: r.optStringOrNull("userCode") ?: ""
                b.pCode.text = display
                r.optStringOrNull("verificationUrl")?.let { b.pUrl.text = it }
                // The server interval is in seconds with a floor of 3: an interval of 1 gives 3000
                // ms, and a missing field gives 5000 ms.
                intervalMs = r.optInt("interval", 5).coerceAtLeast(3) * 1000L
                // A missing expiresIn defaults to 600 s, giving a deadline ten minutes from now.
                expiresAt = System.currentTimeMillis() + r.optInt("expiresIn", 600) * 1000L
                b.pStatus.setText(R.string.login_waiting)
                b.pGuest.post { b.pGuest.requestFocus() }
                schedulePoll()
            } catch (e: Exception) {
                b.pCode.text = "—"
                b.pStatus.setText(R.string.offline_title)
                b.pNewCode.post { b.pNewCode.requestFocus() }
            }
        }
    }

    private fun schedulePoll() {
        ui.postDelayed({ poll() }, intervalMs)
    }

    private fun poll() {
        // Ends the chain if pairing was reset or expired in the meantime.
        val code = deviceCode ?: return
        if (System.currentTimeMillis() > expiresAt) {
            expire()
            return
        }
        scope.launch {
            try {
                val r = withContext(Dispatchers.IO) {
                    Http.post("/tv/pair/poll", JSONObject().put("deviceCode", code))
                }
                if (r.optString("status") == "approved") {
                    onApproved(r)
                } else {
                    // optInt returns 0 when the field is absent, so the current delay is kept
                    // unless the server sends 3 s or more.
                    r.optInt("interval").let { if (it >= 3) intervalMs = it * 1000L }
                    schedulePoll()
                }
            } catch (e: Http.HttpFailure) {
                // These three codes end this pairing code; any other HTTP failure or exception
                // retries after intervalMs until the deadline check expires it.
                when (e.message) {
                    "TV_CODE_DENIED", "TV_CODE_EXPIRED", "TV_CODE_ALREADY_USED" -> expire()
                    else -> schedulePoll()
                }
            } catch (e: Exception) {
                schedulePoll()
            }
        }
    }

    private fun onApproved(r: JSONObject) {
        val access = r.optStringOrNull("accessToken")
        val refresh = r.optStringOrNull("refreshToken")
        // An approval without both tokens is handled like expiry, so no partial session is saved.
        if (access == null || refresh == null) {
            expire()
            return
        }
        session.save(access, refresh, r.optStringOrNull("activeProfileId"), r.optStringOrNull("profileName"))
        // Clears queued polls so the 1.2 s delayed finish is the only pending callback.
        ui.removeCallbacksAndMessages(null)
        b.pStatus.setText(R.string.login_done)
        b.pCode.text = "✓"
        ui.postDelayed({ finish() }, 1_200)
    }

    private fun expire() {
        ui.removeCallbacksAndMessages(null)
        deviceCode = null
        b.pStatus.setText(R.string.login_expired)
        b.pNewCode.post { b.pNewCode.requestFocus() }
    }
}
