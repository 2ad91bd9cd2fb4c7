/*
 * Shows the store as a five-column grid sized for a TV remote and opens a payment panel for the
 * chosen item. onCreate builds the grid and calls load, which fetches items from Repo off the main
 * thread and then either replaces the state box with the grid or shows an error with a retry. A
 * card click reaches showPay through the adapter callback. hidePay and the back key close the
 * panel and return focus to the grid.
 */
package ir.zalbebex.tv.ui.store

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import ir.zalbebex.shared.data.Repo
import ir.zalbebex.shared.data.StoreItem
import ir.zalbebex.shared.data.faDigits
import ir.zalbebex.tv.R
import ir.zalbebex.tv.databinding.ActivityStoreBinding
import ir.zalbebex.tv.ui.common.TopBar
import ir.zalbebex.tv.ui.common.TvActivity
import ir.zalbebex.tv.ui.common.dp
import ir.zalbebex.tv.ui.common.tuneForRemote
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StoreActivity : TvActivity() {

    private lateinit var b: ActivityStoreBinding
    lateinit var repo: Repo
    private lateinit var adapter: StoreAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityStoreBinding.inflate(layoutInflater)
        setContentView(b.root)
        repo = Repo(this)
        TopBar.attach(this, b.topBar, "store").pin()

        // Five equal columns come from the screen width, less dp(64) of outer space and four
        // dp(12) gaps. If dp(64) were 128 px and dp(12) 24 px, a 1920 px screen gives (1920 − 128
        // − 96) / 5 = 339 px per cell.
        val cellW = (resources.displayMetrics.widthPixels - dp(64) - dp(12) * 4) / 5
        adapter = StoreAdapter(cellW) { showPay(it) }
        b.stGrid.tuneForRemote()
        b.stGrid.layoutManager = GridLayoutManager(this, 5)
        b.stGrid.adapter = adapter
        b.payClose.setOnClickListener { hidePay() }

        load()
    }

    /**
     * Each call first resets the state box to loading, so a retry starts from the same view state
     * as the first attempt.
     */
    private fun load() {
        b.stateBox.visibility = View.VISIBLE
        b.stateRetry.visibility = View.GONE
        b.stateTitle.setText(R.string.loading)
        scope.launch {
            try {
                val list = withContext(Dispatchers.IO) { repo.store() }
                // An empty list keeps the state box up with the empty message, hides the detail
                // text and offers no retry button.
                if (list.isEmpty()) {
                    b.stateTitle.setText(R.string.store_empty)
                    b.stateBody.visibility = View.GONE
                    return@launch
                }
                adapter.submit(list)
                b.stateBox.visibility = View.GONE
                // This is posted so the grid has laid out its children. getChildAt(0) is null
                // until then, and the safe call skips focusing in that case.
                b.stGrid.post { b.stGrid.getChildAt(0)?.requestFocus() }
            } catch (e: Exception) {
                b.stateTitle.setText(R.string.offline_title)
                b.stateBody.text = getString(R.string.error_detail, e.message ?: e.javaClass.simpleName)
                b.stateBody.visibility = View.VISIBLE
                b.stateRetry.visibility = View.VISIBLE
                // Each failure replaces the listener, so only one retry handler exists however
                // many times loading fails.
                b.stateRetry.setOnClickListener { load() }
                b.stateRetry.post { b.stateRetry.requestFocus() }
            }
        }
    }

    private fun showPay(item: StoreItem) {
        b.payTitle.text = item.name
        b.payUrl.text = "https://shop.example".let { d ->
            // display the bare domain
            d.removePrefix("https://").removePrefix("http://") + "/store/${item.slug}"
        }
        val price = item.fromPriceToman
        // When there is no price, the text is cleared and the line is hidden rather than shown
        // blank.
        b.payPrice.text = if (price != null) getString(R.string.store_price, faDigits(groupThousands(price))) else ""
        b.payPrice.visibility = if (price != null) View.VISIBLE else View.GONE
        b.stPay.visibility = View.VISIBLE
        // Focus moves to the close button so the remote's OK key can dismiss the panel at once.
        b.payClose.post { b.payClose.requestFocus() }
    }

    private fun hidePay() {
        b.stPay.visibility = View.GONE
        b.stGrid.post { b.stGrid.getChildAt(0)?.requestFocus() }
    }

    /** Thousands separated with the Arabic thousands separator ٬, e.g. "94٬000". */
    private fun groupThousands(n: Int): String {
        val s = n.toString()
        val sb = StringBuilder()
        for (i in s.indices) {
            // A separator goes before each digit after the first whose remaining digit count is a
            // multiple of three, so 1234567 becomes 1٬234٬567.
            if (i > 0 && (s.length - i) % 3 == 0) sb.append('٬')
            sb.append(s[i])
        }
        return sb.toString()
    }

    @Deprecated("Activity base")
    override fun onBackPressed() {
        // Back closes an open payment panel first and only leaves the activity when the panel is
        // hidden.
        if (b.stPay.visibility == View.VISIBLE) { hidePay(); return }
        super.onBackPressed()
    }
}
