/*
 * Shows rows of AI items on a TV screen. The rows are loaded from Repo off the main thread, and a
 * state box covers the list until they arrive, switching to an empty message or an error with a
 * retry button. Choosing an item starts PlayerActivity with its HLS stream. An item with no stream
 * opens a panel instead, giving a page address to open on a phone. Back closes that panel before
 * it leaves the screen.
 */
package ir.zalbebex.tv.ui.ai

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import ir.zalbebex.shared.data.AiItem
import ir.zalbebex.shared.data.Repo
import ir.zalbebex.tv.R
import ir.zalbebex.tv.databinding.ActivityAiBinding
import ir.zalbebex.tv.ui.common.TopBar
import ir.zalbebex.tv.ui.common.TvActivity
import ir.zalbebex.tv.ui.player.PlayerActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AiActivity : TvActivity() {
    private lateinit var b: ActivityAiBinding
    lateinit var repo: Repo
    private lateinit var adapter: AiRowsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityAiBinding.inflate(layoutInflater)
        setContentView(b.root)
        repo = Repo(this)

        TopBar.attach(this, b.topBar, "ai").pin()

        adapter = AiRowsAdapter { open(it) }
        b.aiRows.layoutManager = LinearLayoutManager(this)
        b.aiRows.adapter = adapter
        b.aiRows.itemAnimator = null

        b.aiPhoneClose.setOnClickListener { b.aiPhone.visibility = View.GONE }
        load()
    }

    private fun load() {
        b.stateBox.visibility = View.VISIBLE
        b.stateRetry.visibility = View.GONE
        b.stateTitle.setText(R.string.loading)
        scope.launch {
            try {
                // Only the repo call runs on the IO dispatcher; the view updates that follow run
                // in the context the coroutine was launched in.
                val rows = withContext(Dispatchers.IO) { repo.aiRows() }
                // An empty list keeps the state box showing the empty title and no body text, and
                // the retry button stays hidden because it was set to GONE above.
                if (rows.isEmpty()) {
                    b.stateTitle.setText(R.string.ai_empty); b.stateBody.visibility = View.GONE; return@launch
                }
                adapter.submit(rows)
                b.stateBox.visibility = View.GONE
                // The post waits until the list has laid out the submitted rows before focusing
                // the first one; if no child exists yet, the safe call skips the focus.
                b.aiRows.post { b.aiRows.getChildAt(0)?.requestFocus() }
            } catch (e: Exception) {
                b.stateTitle.setText(R.string.offline_title)
                // When the exception has no message, the exception's class name is shown instead.
                b.stateBody.text = getString(R.string.error_detail, e.message ?: e.javaClass.simpleName)
                b.stateBody.visibility = View.VISIBLE
                b.stateRetry.visibility = View.VISIBLE
                // Retry runs load again, which resets the box to the loading state and hides the
                // retry button.
                b.stateRetry.setOnClickListener { load() }
                b.stateRetry.post { b.stateRetry.requestFocus() }
            }
        }
    }

    private fun open(item: AiItem) {
        val hls = item.hlsUrl
        // A null stream URL and an empty one are both treated as not playable.
        if (!hls.isNullOrEmpty()) {
            startActivity(PlayerActivity.intentDirect(this, hls, item.title))
            return
        }
        // Not playable on TV: show the page address to open on a phone.
        val host = "https://streaming.example".removePrefix("https://").removePrefix("http://")
        val phoneUrl = "$host/ai-productions/${item.slug}"
        b.aiPhoneTitle.text = item.title
        b.aiPhoneUrl.text = phoneUrl
        b.aiPhone.visibility = View.VISIBLE
        b.aiPhoneClose.post { b.aiPhoneClose.requestFocus() }
    }

    override fun onBackPressed() {
        // While the phone panel is showing, the first Back press only hides it and a second press
        // reaches the default handling.
        if (b.aiPhone.visibility == View.VISIBLE) { b.aiPhone.visibility = View.GONE; return }
        super.onBackPressed()
    }
}
