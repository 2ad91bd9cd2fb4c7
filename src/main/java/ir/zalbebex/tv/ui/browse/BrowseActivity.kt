package ir.zalbebex.tv.ui.browse

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import ir.zalbebex.shared.data.Img
import ir.zalbebex.shared.data.Repo
import ir.zalbebex.shared.data.TitleCard
import ir.zalbebex.tv.R
import ir.zalbebex.tv.core.TvConfig
import ir.zalbebex.tv.databinding.ActivityGridBinding
import ir.zalbebex.tv.ui.common.CardAdapter
import ir.zalbebex.tv.ui.common.TopBar
import ir.zalbebex.tv.ui.common.TvActivity
import ir.zalbebex.tv.ui.common.heroHeightPx
import ir.zalbebex.tv.ui.common.loadArt
import ir.zalbebex.tv.ui.common.setHeightPx
import ir.zalbebex.tv.ui.common.tuneForRemote
import ir.zalbebex.tv.ui.detail.DetailActivity
import androidx.recyclerview.widget.GridLayoutManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Grid list of titles for a type or a category.
 * Intent extras: type (nullable), category (nullable), title.
 */
class BrowseActivity : TvActivity() {

    private lateinit var b: ActivityGridBinding
    internal lateinit var repo: Repo
    private lateinit var config: TvConfig
    private var items: List<TitleCard> = emptyList()

    /** Last title shown in [showHero] - avoids reloading the same backdrop. */
    private var heroKey: String? = null

    companion object {
        private const val EX_TYPE = "type"
        private const val EX_CATEGORY = "category"
        private const val EX_TITLE = "title"
        private const val COLUMNS = 5

        fun intent(context: Context, type: String?, category: String?, title: String): Intent =
            Intent(context, BrowseActivity::class.java)
                .putExtra(EX_TYPE, type)
                .putExtra(EX_CATEGORY, category)
                .putExtra(EX_TITLE, title)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityGridBinding.inflate(layoutInflater)
        setContentView(b.root)
        repo = Repo(this)
        config = TvConfig.current(this)

        b.gTitle.text = intent.getStringExtra(EX_TITLE).orEmpty()
        b.gGrid.tuneForRemote()
        b.gGrid.layoutManager = GridLayoutManager(this, COLUMNS)

        applyHero()
        TopBar.attach(this, b.topBar, activeAction()).pin()
        load()
    }

    private fun load() {
        b.stateBox.visibility = View.VISIBLE
        b.stateRetry.visibility = View.GONE
        b.stateBody.visibility = View.GONE
        b.stateTitle.setText(R.string.loading)

        scope.launch {
            try {
                val type = intent.getStringExtra(EX_TYPE)
                val category = intent.getStringExtra(EX_CATEGORY)
                // The click handler reads from this list, so it must be the same list the adapter
                // was given. A retry replaces it.
                items = withContext(Dispatchers.IO) { repo.browse(type, category) }
                if (items.isEmpty()) {
                    // The state box stays up showing the empty text, and no adapter is ever set.
                    b.stateTitle.setText(R.string.empty); return@launch
                }
                b.stateBox.visibility = View.GONE

                // Portrait posters; widths are fixed px, so wait for the grid to be
                // measured first.
                b.gGrid.post {
                    val available = b.gGrid.width - b.gGrid.paddingStart - b.gGrid.paddingEnd
                    val gap = resources.getDimensionPixelSize(R.dimen.card_gap)
                    // Each card gets an equal share of the padded width minus one gap. For
                    // example, 1800 px available across 5 columns is 360, and with a 24 px gap
                    // each card is 336 px. A grid that has not been laid out yet (width 0) gives
                    // 0.
                    val cardWidth = if (available > 0) (available / COLUMNS) - gap else 0
                    val adapter = CardAdapter(
                        wide = false,
                        onClick = { pos ->
                            val t = items[pos]
                            startActivity(DetailActivity.intent(this@BrowseActivity, t.id, t.name))
                        },
                        onFocus = { pos -> showHero(pos) },
                        cellWidthPx = cardWidth,
                    )
                    adapter.submitTitles(items)
                    b.gGrid.adapter = adapter
                    // Populate the hero straight away with the first title so it has
                    // content the moment the screen appears, then let focus drive it.
                    showHero(0)
                    // Posted again because the adapter's child views do not exist until the next
                    // layout pass.
                    b.gGrid.post { b.gGrid.getChildAt(0)?.requestFocus() }
                }
            } catch (e: Exception) {
                b.stateTitle.setText(R.string.offline_title)
                b.stateBody.text = getString(R.string.error_detail, e.message ?: e.javaClass.simpleName)
                b.stateBody.visibility = View.VISIBLE                // surface the actual failure
                b.stateRetry.visibility = View.VISIBLE
                b.stateRetry.setOnClickListener { load() }
                b.stateRetry.post { b.stateRetry.requestFocus() }
            }
        }
    }

    /**
     * Size the Browse feature image, or remove it (with its scrim and info block)
     * when the browse hero is disabled. When shown, the grid's top padding is set
     * so it starts below the hero height.
     */
    private fun applyHero() {
        if (!config.browseHeroEnabled) {
            b.gHeroImage.visibility = View.GONE
            b.gHeroScrim.visibility = View.GONE
            b.gHeroInfo.visibility = View.GONE
            return
        }
        val screenH = resources.displayMetrics.heightPixels
        val heroHeight = heroHeightPx(config.heroHeightPercent)
        // Image and scrim span the whole screen height so the grid scrolls over them. The hero
        // height only decides where the grid starts.
        b.gHeroImage.setHeightPx(screenH)
        b.gHeroScrim.setHeightPx(screenH)
        b.gGrid.post {
            // Padding is the hero height minus where the grid already starts, so the first row
            // lands just below the hero. For example, a 540 px hero over a grid at top 120 gives
            // 420 px. It is posted because top is only known after layout, and clamped so a grid
            // starting below the hero gets no negative padding.
            val top = (heroHeight - b.gGrid.top).coerceAtLeast(0)
            b.gGrid.setPadding(
                b.gGrid.paddingLeft, top, b.gGrid.paddingRight, b.gGrid.paddingBottom,
            )
        }
    }

    /** Refresh the hero image + info from the title at [pos]. */
    private fun showHero(pos: Int) {
        if (!config.browseHeroEnabled) return
        // Positions outside the list are ignored.
        val t = items.getOrNull(pos) ?: return
        // Focus moving back onto the same title must not reload its backdrop.
        if (heroKey == t.id) return
        heroKey = t.id

        b.gHeroImage.loadArt(t.art.wideAt(Img.HERO))
        b.gHeroTitle.text = t.name
        b.gHeroMeta.text = t.metaLine()
        b.gHeroDesc.text = t.shortDescription.orEmpty()
        b.gHeroDesc.visibility = if (t.shortDescription.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    /** Which top-bar entry is "selected" for this listing. */
    private fun activeAction(): String {
        val type = intent.getStringExtra(EX_TYPE)
        val category = intent.getStringExtra(EX_CATEGORY)
        return when {
            // Type wins over category, and empty strings count as absent. TvNav opens the live
            // entry as the LIVE_EVENT type.
            type == "LIVE_EVENT" -> "live"
            !type.isNullOrEmpty() -> "type:$type"
            !category.isNullOrEmpty() -> "cat:$category"
            else -> "home"
        }
    }
}
