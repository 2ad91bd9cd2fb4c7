package ir.zalbebex.tv.ui.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import ir.zalbebex.shared.core.Session
import ir.zalbebex.shared.data.Repo
import ir.zalbebex.tv.BuildConfig
import ir.zalbebex.tv.R
import ir.zalbebex.tv.core.TvConfig
import ir.zalbebex.tv.databinding.ActivitySettingsBinding
import ir.zalbebex.tv.ui.common.TopBar
import ir.zalbebex.tv.ui.common.TvActivity
import ir.zalbebex.tv.ui.pairing.PairingActivity
import kotlinx.coroutines.launch

/**
 * Settings (TV):
 *
 *  - **Account** — signed-in status + quick logout (or login via pairing).
 *  - **Subscription** — the buy URL and hint for everyone.
 *      • If the user IS signed in: show the plan name + days left, or the
 *        end date, loaded from the repository.
 *      • If the user is a guest: show a friendly notice + the buy card.
 *  - **App info** — version + a configurable footer notice.
 */
class SettingsActivity : TvActivity() {

    private lateinit var b: ActivitySettingsBinding
    private lateinit var session: Session
    private val repo: Repo by lazy { Repo(this) }
    private var topBar: TopBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(b.root)
        session = Session.get(this)
        topBar = TopBar.attach(this, b.topBar, "account").also { it.pin() }

        render()
    }

    override fun onResume() {
        super.onResume()
        // Rendering again on resume picks up a sign-in made in PairingActivity, as well as any
        // logout or config change.
        render()
    }

    private fun render() {
        val cfg = TvConfig.current(this)
        // Account section.
        if (session.isSignedIn()) {
            b.stAccount.text = getString(
                R.string.signed_in_as,
                session.profileName ?: getString(R.string.menu_account),
            )
            b.stAuth.setText(R.string.logout)
            b.stAuth.isEnabled = true
            b.stAuth.alpha = 1f
            b.stAuth.setOnClickListener {
                session.clear()
                // Re-rendering after clearing the session switches both the account and
                // subscription sections to the guest view.
                render()
            }
        } else {
            b.stAccount.setText(R.string.not_signed_in)
            b.stAuth.setText(R.string.login_title)
            // With pairing disabled there is no way to sign in, so the button is disabled and
            // dimmed to half opacity.
            b.stAuth.isEnabled = cfg.pairingEnabled
            b.stAuth.alpha = if (cfg.pairingEnabled) 1f else 0.5f
            b.stAuth.setOnClickListener {
                startActivity(Intent(this, PairingActivity::class.java))
            }
        }

        // Subscription section. Render whatever we know synchronously,
        // then (for signed-in users) refresh in the background.
        renderSubscription(cfg)

        topBar?.refresh()
        b.stVersion.text = getString(R.string.settings_version, BuildConfig.VERSION_NAME)
        b.stHint.text = cfg.noticeText.orEmpty()
        // Posted so that focus is requested after layout, leaving the D-pad on the account button.
        b.stAuth.post { b.stAuth.requestFocus() }
    }

    /**
     * Populate the Subscription card. Always shows the buy URL as plain
     * text; for signed-in users the plan block reflects the server-side state.
     */
    private fun renderSubscription(cfg: TvConfig) {
        // Plain URL — visible to EVERYONE, guest and signed-in.
        b.stBuyUrl.text = cfg.subscribeUrl

        // Hint below the URL: the configured hint, or a static
        // localised fallback when it is missing or blank.
        b.stBuyHint.text =
            if (cfg.subscribeHint?.isNotBlank() == true) cfg.subscribeHint!!
            else getString(R.string.sub_buy_hint)

        if (!session.isSignedIn()) {
            // 1) Tell the guest about the subscription model.
            b.stSubState.setText(R.string.sub_guest_state)
            b.stSubDetail.setText(R.string.sub_guest_detail)
            b.stBuyCard.visibility = View.VISIBLE
            return
        }

        // 2) Signed-in: default placeholder, then pull the real state.
        b.stSubState.setText(R.string.sub_inactive)
        b.stSubDetail.setText(R.string.sub_none_detail)

        scope.launch {
            val sub = repo.subscription()
            // The fetch can finish after the screen has been closed or the viewer has logged out,
            // so binding writes are skipped then.
            if (isFinishing || isDestroyed || !session.isSignedIn()) return@launch
            if (sub.active) {
                b.stSubState.setText(R.string.sub_active)
                // A missing or blank plan name falls back to the "active" label, so the detail
                // line is never empty.
                val plan = sub.planName?.takeIf { it.isNotBlank() } ?: getString(R.string.sub_active)
                val days = sub.daysLeft
                val endsAt = sub.endsAt
                b.stSubDetail.text = when {
                    // A negative day count is not shown; the text then falls back to the end date,
                    // or to the plan name alone.
                    days != null && days >= 0 -> getString(R.string.sub_days_left, plan, days)
                    endsAt != null -> getString(R.string.sub_until, plan, endsAt)
                    else -> plan
                }
            } else {
                b.stSubState.setText(R.string.sub_inactive)
                b.stSubDetail.setText(R.string.sub_none_detail)
            }
        }
    }
}
