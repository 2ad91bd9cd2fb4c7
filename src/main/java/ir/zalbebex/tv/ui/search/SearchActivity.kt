/*
 * Remote-driven search screen: an on-screen key grid and action row edit a query buffer, and each
 * edit shows the text and restarts a 350 ms debounce. When the debounce fires, runSearch queries
 * the repo off the main thread and fills a four-column result grid. Queries shorter than two
 * trimmed characters skip the repo and show the hint. Results that arrive after the query has
 * changed are dropped, and pending debounce callbacks are removed on destroy.
 */
package ir.zalbebex.tv.ui.search

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.GridLayout
import android.widget.LinearLayout

import androidx.recyclerview.widget.GridLayoutManager

import ir.zalbebex.shared.data.Repo
import ir.zalbebex.shared.data.TitleCard
import ir.zalbebex.tv.R
import ir.zalbebex.tv.databinding.ActivitySearchBinding
import ir.zalbebex.tv.ui.common.CardAdapter
import ir.zalbebex.tv.ui.common.TopBar
import ir.zalbebex.tv.ui.common.TvActivity
import ir.zalbebex.tv.ui.common.dp
import ir.zalbebex.tv.ui.common.tuneForRemote
import ir.zalbebex.tv.ui.detail.DetailActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Search screen with an on-screen keyboard for the remote. */
class SearchActivity : TvActivity() {

    private lateinit var b: ActivitySearchBinding
    private lateinit var repo: Repo
    /**
     * Query buffer, changed only by type, backspace and clear, each of which calls onQueryChanged.
     */
    private val query = StringBuilder()
    /**
     * Main-looper handler used for the debounce; runSearch is posted here.
     */
    private val ui = Handler(Looper.getMainLooper())
    /**
     * Latest accepted result list; the adapter's click handler indexes into it by position.
     */
    private var results: List<TitleCard> = emptyList()

    // Persian letters, then Persian digits, then a few Latin letters.
    private val keysFa = listOf(
        "ا", "ب", "پ", "ت", "ث", "ج", "چ", "ح", "خ", "د", "ذ", "ر", "ز", "ژ", "س",
        "ش", "ص", "ض", "ط", "ظ", "ع", "غ", "ف", "ق", "ک", "گ", "ل", "م", "ن", "و", "ه", "ی", "آ", "ء",
        "۱", "۲", "۳", "۴", "۵", "۶", "۷", "۸", "۹", "۰", "a", "b", "c", "d",
    )

    /**
     * Runs on the main looper once the debounce delay ends. For example, "ab" has length 2 and is
     * searched, while "a " trims to "a" and resets the screen to the hint.
     */
    private val runSearch = Runnable {
        val q = query.toString().trim()
        if (q.length < 2) {
            results = emptyList()
            b.sResults.adapter = null
            b.sEmpty.visibility = View.VISIBLE
            b.sEmpty.setText(R.string.search_hint)
            return@Runnable
        }
        scope.launch {
            // Any exception from the repo is treated as an empty result, so a failed search shows
            // the empty message.
            val res = try {
                withContext(Dispatchers.IO) { repo.search(q) }
            } catch (e: Exception) {
                emptyList()
            }
            if (query.toString().trim() != q) return@launch // a newer query superseded this one
            results = res
            if (res.isEmpty()) {
                b.sResults.adapter = null
                b.sEmpty.visibility = View.VISIBLE
                b.sEmpty.setText(R.string.empty)
            } else {
                b.sEmpty.visibility = View.GONE
                // A new adapter is built for each result set; its clicks read results, which holds
                // res at this point.
                b.sResults.adapter = CardAdapter(
                    wide = false,
                    onClick = { i ->
                        val c = results[i]
                        startActivity(DetailActivity.intent(this@SearchActivity, c.id, c.name))
                    },
                    onFocus = {},
                ).also { it.submitTitles(res) }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivitySearchBinding.inflate(layoutInflater)
        setContentView(b.root)
        TopBar.attach(this, b.topBar, "search").pin()
        repo = Repo(this)
        b.sResults.tuneForRemote()
        b.sResults.layoutManager = GridLayoutManager(this, COLUMNS)
        buildKeyboard()
        b.sEmpty.setText(R.string.search_hint)
    }

    private fun buildKeyboard() {
        val inflater = LayoutInflater.from(this)
        // Clearing first keeps repeated calls from adding duplicate keys.
        b.sKeyboard.removeAllViews()
        for (k in keysFa) {
            val key = inflater.inflate(R.layout.item_key, b.sKeyboard, false) as Button
            key.text = k
            key.setOnClickListener { type(k) }
            // Auto-place into the GridLayout and fill the cell.
            key.layoutParams = GridLayout.LayoutParams(
                GridLayout.spec(GridLayout.UNDEFINED),
                GridLayout.spec(GridLayout.UNDEFINED),
            ).apply { setGravity(Gravity.FILL) }
            b.sKeyboard.addView(key)
        }
        // Action row: space / delete / clear.
        b.sKeyActions.removeAllViews()
        addKeyAction(inflater, R.string.kb_space) { type(" ") }
        addKeyAction(inflater, R.string.kb_delete) { backspace() }
        addKeyAction(inflater, R.string.kb_clear) { clear() }
        // Posted so focus moves to the first key after layout, letting the remote start on the
        // keyboard; the safe call skips this if the grid has no children.
        b.sKeyboard.post { b.sKeyboard.getChildAt(0)?.requestFocus() }
    }

    private fun addKeyAction(inflater: LayoutInflater, label: Int, onClick: () -> Unit) {
        val key = inflater.inflate(R.layout.item_sheet_row, b.sKeyActions, false) as Button
        key.setText(label)
        // Zero width with weight 1 splits the action row evenly among its buttons.
        key.layoutParams = LinearLayout.LayoutParams(0, dp(52), 1f)
        key.setOnClickListener { onClick() }
        b.sKeyActions.addView(key)
    }

    private fun type(s: String) {
        query.append(s); onQueryChanged()
    }

    private fun backspace() {
        // On an empty buffer nothing is deleted, but the debounce still restarts.
        if (query.isNotEmpty()) query.deleteCharAt(query.length - 1)
        onQueryChanged()
    }

    private fun clear() {
        query.setLength(0); onQueryChanged()
    }

    private fun onQueryChanged() {
        b.sQuery.text = query.toString()
        // Removing the pending run before reposting means only the last edit within 350 ms
        // triggers a search.
        ui.removeCallbacks(runSearch)
        ui.postDelayed(runSearch, DEBOUNCE_MS)
    }

    override fun onDestroy() {
        // Drops any pending runSearch so it does not fire after the activity is destroyed.
        ui.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    companion object {
        private const val COLUMNS = 4
        private const val DEBOUNCE_MS = 350L
    }
}
