/*
 * Builds the TV home screen: a vertical list of row blocks, an optional hero area describing one
 * card, a top bar shown near the list top, and a state box for the loading, empty and offline
 * cases. onCreate wires the views from the cached config, then load() refreshes the config and
 * fetches home rows, menu and continue-watching on IO. It then fills RowAdapter and sets loaded.
 * From then on each resume refreshes the top bar and the personal rows. RowAdapter's two callbacks
 * lead to openCard and showHero, both addressed by row and item index.
 */
package ir.zalbebex.tv.ui.home

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ir.zalbebex.shared.core.Session
import ir.zalbebex.shared.data.Img
import ir.zalbebex.shared.data.Repo
import ir.zalbebex.shared.data.TitleCard
import ir.zalbebex.tv.R
import ir.zalbebex.tv.core.TvConfig
import ir.zalbebex.tv.databinding.ActivityHomeBinding
import ir.zalbebex.tv.ui.common.TopBar
import ir.zalbebex.tv.ui.common.TvActivity
import ir.zalbebex.tv.ui.common.TvMenu
import ir.zalbebex.tv.ui.common.heroHeightPx
import ir.zalbebex.tv.ui.common.loadArt
import ir.zalbebex.tv.ui.common.setHeightPx
import ir.zalbebex.tv.ui.detail.DetailActivity
import ir.zalbebex.tv.ui.player.PlayerActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Maps an item index inside a block to its card. Out-of-range indices give null through getOrNull,
 * and Continue blocks unwrap the card from their item. The when has no else branch, so any new
 * RowBlock subtype needs a branch here.
 */
fun RowBlock.cardAt(index: Int): TitleCard? = when (this) {
    is RowBlock.Titles -> rail.items.getOrNull(index)
    is RowBlock.Continue -> items.getOrNull(index)?.card
}

/**
 * صفحهٔ اصلی تلویزیون — RecyclerView عمودیِ ردیف‌ها.
 */
class HomeActivity : TvActivity() {

    private lateinit var binding: ActivityHomeBinding
    private lateinit var repo: Repo
    private lateinit var session: Session
    /**
     * Replaced in load() by the refreshed config. applyHeroHeight runs only from onCreate, so it
     * always uses the config read at creation.
     */
    internal lateinit var config: TvConfig
    private lateinit var rowAdapter: RowAdapter
    private lateinit var nav: TopBar
    /**
     * Becomes true only after a load puts at least one block into the adapter. It gates the
     * refresh in onResume.
     */
    private var loaded = false
    /**
     * Holds the wall-clock time of the last back press that showed the exit toast. Starting at 0
     * means the first such press always shows the toast.
     */
    private var lastBackPress = 0L
    /**
     * The id of the card currently shown in the hero. It is never cleared, so re-showing the same
     * card skips reloading the art.
     */
    private var heroKey: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        repo = Repo(this)
        session = Session.get(this)
        config = TvConfig.current(this)

        applyTheme()
        applyHeroHeight()
        setupNav()
        setupRows()

        // load() calls nav.refresh and rowAdapter.submit, so it must come after setupNav and
        // setupRows have set those lateinit fields.
        load()
    }

    override fun onResume() {
        super.onResume()
        // Only runs once a load has filled the rows, so the personal rows have something to
        // update; the top bar is redrawn for a sign-in made meanwhile. The first resume after
        // onCreate is covered by load(), which refreshes the personal rows once the rows are in.
        if (loaded) { nav.refresh(); refreshPersonal() }
    }

    private fun applyTheme() {
        binding.root.setBackgroundColor(config.color(config.backgroundColor, 0xFF08090E.toInt()))
        val notice = config.noticeText
        // applyTheme runs again after the config refresh, but it only switches the notice on,
        // never off.
        if (!notice.isNullOrBlank()) {
            binding.notice.text = notice
            binding.notice.visibility = View.VISIBLE
        }
    }

    private fun setupNav() {
        nav = TopBar.attach(this, binding.topBar, "home")
        // ناوبریِ بالا فقط در بالای لیست ردیف‌ها نمایش داده می‌شود.
        binding.rows.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val lm = recyclerView.layoutManager as? LinearLayoutManager ?: return
                // For example, if item 2 is the first fully visible row, the bar hides.
                // NO_POSITION (-1) is also <= 0, so the bar stays visible when no row fits
                // completely.
                nav.setVisible(lm.findFirstCompletelyVisibleItemPosition() <= 0)
            }
        })
    }

    private fun setupRows() {
        rowAdapter = RowAdapter(
            { rowIndex, itemIndex -> openCard(rowIndex, itemIndex) },
            { rowIndex, itemIndex -> showHero(rowIndex, itemIndex) },
        )
        binding.rows.layoutManager = LinearLayoutManager(this)
        binding.rows.adapter = rowAdapter
        // With no item animator, the rebinds from submit and the later personal-row updates apply
        // without animation.
        binding.rows.itemAnimator = null
        binding.rows.setHasFixedSize(false)
    }

    private fun load() {
        showState(getString(R.string.loading), null, retry = false)
        scope.launch {
            try {
                // The config must be refreshed before the home call reads maxRows and
                // maxItemsPerRow. A failure here ends in the offline state.
                config = withContext(Dispatchers.IO) { TvConfig.refresh(this@HomeActivity) }
                applyTheme()

                // The three calls run one after another in the same IO block, so an exception from
                // any one of them sends the whole load to the catch branch.
                val (rows, menu, cont) = withContext(Dispatchers.IO) {
                    Triple(repo.home(config.maxRows, config.maxItemsPerRow),
                        repo.menu(), repo.continueWatching())
                }
                TvMenu.store(this@HomeActivity, menu)
                nav.refresh()

                val blocks = mutableListOf<RowBlock>()
                // The continue row is added first, so when present it is block 0 and is what
                // showHero(0, 0) and the initial focus land on.
                if (config.personalRowsEnabled && cont.isNotEmpty()) {
                    blocks.add(RowBlock.Continue(getString(R.string.row_continue), cont))
                }
                rows.forEach { blocks.add(RowBlock.Titles(it)) }

                // Here loaded stays false, so onResume does nothing until a retry succeeds.
                if (blocks.isEmpty()) {
                    showState(getString(R.string.empty), null, retry = true)
                    return@launch
                }
                rowAdapter.submit(blocks)
                hideState()
                loaded = true
                refreshPersonal()
                showHero(0, 0)
                // Posting lets the RecyclerView lay out the submitted rows first. getChildAt(0)
                // returns null if no child exists yet.
                binding.rows.post {
                    binding.rows.getChildAt(0)?.requestFocus()
                }
            } catch (e: Exception) {
                // خطا: حالت آفلاین با دکمهٔ تلاش مجدد.
                showState(getString(R.string.offline_title), getString(R.string.offline_body), retry = true)
            }
        }
    }

    /**
     * The three fetches run in sequence, and each result is handed to the adapter before the next
     * request starts.
     */
    private fun refreshPersonal() {
        scope.launch {
            val cont = withContext(Dispatchers.IO) { repo.continueWatching() }
            rowAdapter.updateContinue(cont)
            val watch = withContext(Dispatchers.IO) { repo.watchlist() }
            rowAdapter.updateWatchlist(getString(R.string.watchlist_row), watch)
            val seen = withContext(Dispatchers.IO) { repo.seenTitleIds() }
            rowAdapter.markSeen(seen)
        }
    }

    /**
     * The hero image and scrim take the full screen height, while the rows get a top padding of
     * heroHeightPx(heroHeightPercent). The rows therefore start below the visible hero area and
     * scroll over the image. When the hero is disabled, the padding is left unchanged.
     */
    private fun applyHeroHeight() {
        if (!config.heroEnabled) return
        val screenHeight = resources.displayMetrics.heightPixels
        binding.heroImage.setHeightPx(screenHeight)
        binding.heroScrim.setHeightPx(screenHeight)
        val top = heroHeightPx(config.heroHeightPercent)
        binding.rows.setPadding(
            binding.rows.paddingLeft, top,
            binding.rows.paddingRight, binding.rows.paddingBottom,
        )
    }

    private fun showHero(rowIndex: Int, itemIndex: Int) {
        if (!config.heroEnabled) return
        val card = rowAdapter.cardAt(rowIndex, itemIndex) ?: return
        if (heroKey == card.id) return
        heroKey = card.id
        binding.heroImage.loadArt(card.art.wideAt(Img.HERO))
        binding.heroTitle.text = card.name
        binding.heroMeta.text = card.metaLine()
        val desc = card.shortDescription
        // A null description becomes empty text. A blank description keeps its text but is hidden.
        binding.heroDesc.text = desc ?: ""
        binding.heroDesc.visibility = if (desc.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    private fun openCard(rowIndex: Int, itemIndex: Int) {
        // کارتی که پیشرفت پخش دارد مستقیم به پخش می‌رود، بقیه به صفحهٔ جزئیات.
        val progress = rowAdapter.progressAt(rowIndex, itemIndex)
        val playableId = progress?.playableId
        // A progress entry without a playableId falls through to the detail screen, just like a
        // card without progress.
        if (progress != null && playableId != null) {
            startActivity(PlayerActivity.intent(this, playableId,
                progress.card.name, progress.positionSeconds))
            return
        }
        // Stale or out-of-range indices give null, and the click then does nothing.
        val card = rowAdapter.cardAt(rowIndex, itemIndex) ?: return
        startActivity(DetailActivity.intent(this, card.id, card.name))
    }

    // نوار کلیدهای ریموت: «منو» ناوبریِ بالا را آشکار و به آن فوکوس می‌دهد.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the key, so MENU never reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            nav.setVisible(true)
            nav.focus()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    // بازگشت دوم‌مرحله‌ای: از ردیف بالا ← فقط اسکرول; از ناوبری ← شروع؛ در شروع ← «برای خروج».
    @Deprecated("onBackPressed در API 33 منسوخ شد، ولی minSdk اینجا ۲۱ است و OnBackPressedDispatcher به activity-ktx و چرخهٔ عمرِ AppCompat وابسته است.")
    override fun onBackPressed() {
        if (nav.hasFocus()) {                  // فوکوس روی ناوبری ← برگرد به اولین ردیف
            binding.rows.getChildAt(0)?.requestFocus()
            return
        }
        val lm = binding.rows.layoutManager as? LinearLayoutManager
        // A missing LinearLayoutManager counts as being at the top, so back goes straight to the
        // exit confirmation.
        val atTop = lm == null || lm.findFirstCompletelyVisibleItemPosition() <= 0
        if (!atTop) {                          // اول ردیف بالا ← بالا اسکرول
            binding.rows.smoothScrollToPosition(0)
            // The 200 ms delay gives the smooth scroll time to run. getChildAt(0) is the first
            // attached child, not necessarily adapter position 0, if the scroll has not finished.
            binding.rows.postDelayed({ binding.rows.getChildAt(0)?.requestFocus() }, 200)
            return
        }
        val now = System.currentTimeMillis()   // در شروع بالا ← «برای خروج» تأیید
        // Example: a press at 10000 ms shows the toast. A second press at 11500 ms (a gap of 1500)
        // exits. A press at 12500 ms instead shows the toast again and resets the timestamp.
        if (now - lastBackPress > 2000) {
            lastBackPress = now
            Toast.makeText(this, "برای خروج دوباره بازگشت را بزنید", Toast.LENGTH_SHORT).show()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * This serves the loading, empty and offline states. A null or empty body hides the body view,
     * and retry=false hides the button, so it cannot be pressed while loading.
     */
    private fun showState(title: String, body: String?, retry: Boolean) {
        binding.stateBox.visibility = View.VISIBLE
        binding.stateTitle.text = title
        binding.stateBody.text = body ?: ""
        binding.stateBody.visibility = if (body.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding.stateRetry.visibility = if (retry) View.VISIBLE else View.GONE
        if (retry) {
            binding.stateRetry.setOnClickListener { load() }
            // Posting the focus request moves remote focus to the retry button once it is laid
            // out.
            binding.stateRetry.post { binding.stateRetry.requestFocus() }
        }
    }

    private fun hideState() {
        // Only a successful load calls this.
        binding.stateBox.visibility = View.GONE
    }
}
