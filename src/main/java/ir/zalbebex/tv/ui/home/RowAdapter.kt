package ir.zalbebex.tv.ui.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ir.zalbebex.shared.data.Progress
import ir.zalbebex.shared.data.Rail
import ir.zalbebex.shared.data.TitleCard
import ir.zalbebex.tv.R
import ir.zalbebex.tv.ui.common.CardAdapter
import ir.zalbebex.tv.ui.common.tuneForRemote

/**
 * One outer row per rail: a heading and a horizontally-scrolling strip of
 * cards. Each row's scroll position is remembered so it survives recycling,
 * and all rows share one [RecyclerView.RecycledViewPool] so cards are reused
 * across rows.
 *
 * Focus is reported via [onCardFocus]; click via [onCardClick].
 * Both report the *outer* row index.
 */
class RowAdapter(
    private val onCardClick: (row: Int, card: Int) -> Unit,
    private val onCardFocus: (row: Int, card: Int) -> Unit,
) : RecyclerView.Adapter<RowAdapter.VH>() {

    private var blocks: List<RowBlock> = emptyList()
    private var seen: Set<String> = emptySet()
    private val pool = RecyclerView.RecycledViewPool()

    /** Cached horizontal scroll position per outer row, restored on rebind. */
    private val scrollMemory = HashMap<Int, Int>()

    fun submit(items: List<RowBlock>) {
        blocks = items
        scrollMemory.clear()
        notifyDataSetChanged()
    }

    /**
     * Insert/update/remove the watchlist row. A new one is inserted right
     * under the Continue row, if there is one.
     */
    fun updateWatchlist(title: String, items: List<TitleCard>) {
        // The watchlist row is found by its rail key, so a rail from submit() with the same key is
        // treated as the watchlist.
        val idx = blocks.indexOfFirst { it is RowBlock.Titles && it.rail.key == WATCHLIST_KEY }
        if (items.isEmpty()) {
            if (idx < 0) return
            blocks = blocks.filterIndexed { i, _ -> i != idx }
            shiftMemory(idx, -1)
            notifyItemRemoved(idx)
            return
        }
        val rail = RowBlock.Titles(Rail(WATCHLIST_KEY, title, items))
        if (idx >= 0) {
            blocks = blocks.mapIndexed { i, b -> if (i == idx) rail else b }
            notifyItemChanged(idx)
            return
        }
        // Index 1 keeps a Continue row at the top; with no Continue row the watchlist goes first.
        val pos = if (blocks.firstOrNull() is RowBlock.Continue) 1 else 0
        blocks = blocks.toMutableList().apply { add(pos, rail) }
        shiftMemory(pos, 1)
        notifyItemInserted(pos)
    }

    /** Passes the seen [ids] to the cards of every row. */
    fun markSeen(ids: Set<String>) {
        // An unchanged set skips the full rebind of every row.
        if (ids == seen) return
        seen = ids
        notifyDataSetChanged()
    }

    /**
     * Insert/update/remove the "continue watching" row in place, leaving the
     * other rails intact. A new one is inserted at the top.
     */
    fun updateContinue(progress: List<Progress>) {
        val idx = blocks.indexOfFirst { it is RowBlock.Continue }
        if (idx < 0) {
            if (progress.isEmpty()) return
            // A new Continue row always goes at index 0, shifting every other row down one.
            blocks = listOf(RowBlock.Continue("\u0627\u062f\u0627\u0645\u0647\u0654 \u062a\u0645\u0627\u0634\u0627", progress)) + blocks
            shiftMemory(0, 1)
            notifyItemInserted(0)
            return
        }
        if (progress.isEmpty()) {
            blocks = blocks.filterIndexed { i, _ -> i != idx }
            shiftMemory(idx, -1)
            notifyItemRemoved(idx)
        } else {
            // An update keeps the existing heading and replaces only the progress entries.
            blocks = blocks.mapIndexed { i, b ->
                if (i == idx) RowBlock.Continue(b.title, progress) else b
            }
            notifyItemChanged(idx)
        }
    }

    /**
     * Keeps the remembered scroll positions with their rows when a row is inserted ([by] 1) or
     * removed ([by] -1) at [at]; a removed row's position is dropped.
     */
    private fun shiftMemory(at: Int, by: Int) {
        val moved = scrollMemory.filterKeys { it >= at }
        scrollMemory.keys.removeAll(moved.keys)
        moved.forEach { (row, card) -> if (row + by >= at) scrollMemory[row + by] = card }
    }

    fun cardAt(row: Int, card: Int): TitleCard? = blocks.getOrNull(row)?.cardAt(card)

    /**
     * Null for rows that are not Continue rows, or for out-of-range indexes.
     */
    fun progressAt(row: Int, card: Int): Progress? =
        (blocks.getOrNull(row) as? RowBlock.Continue)?.items?.getOrNull(card)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_row, parent, false)
        val vh = VH(v)
        vh.list.tuneForRemote()
        // Shared pool lets card views recycled in one row be reused by another row.
        vh.list.setRecycledViewPool(pool)
        vh.list.layoutManager = LinearLayoutManager(
            parent.context, RecyclerView.HORIZONTAL, false,
        ).apply { initialPrefetchItemCount = 6 }
        return vh
    }

    override fun getItemCount(): Int = blocks.size

    override fun getItemViewType(position: Int): Int =
        if (blocks[position] is RowBlock.Continue) TYPE_WIDE else TYPE_POSTER

    override fun onBindViewHolder(holder: VH, position: Int) {
        val block = blocks[position]
        holder.title.text = block.title
        // A blank heading hides the title view, so the strip sits directly under the previous row.
        holder.title.isVisible = block.title.isNotBlank()

        val wide = block is RowBlock.Continue
        // Callbacks read bindingAdapterPosition when they fire rather than capturing position, so
        // the row index stays correct after rows are inserted or removed above.
        val inner = CardAdapter(
            wide = wide,
            onClick = { card -> onCardClick(holder.bindingAdapterPosition, card) },
            onFocus = { card ->
                val row = holder.bindingAdapterPosition
                if (row != RecyclerView.NO_POSITION) {
                    onCardFocus(row, card)
                    // Stores the focused card index, which scrollToPosition later treats as an
                    // item position.
                    scrollMemory[row] = card
                }
            },
        )
        when (block) {
            is RowBlock.Continue -> inner.submitProgress(block.items)
            is RowBlock.Titles -> inner.submitTitles(block.rail.items)
        }
        inner.markSeen(seen)
        holder.list.adapter = inner

        // Restore this row's last scroll position (outer RV recycles views).
        val saved = scrollMemory[position] ?: 0
        // Index 0 is skipped because a freshly attached adapter already starts there.
        if (saved > 0) holder.list.scrollToPosition(saved)
    }

    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val title: TextView = v.findViewById(R.id.rowTitle)
        val list: RecyclerView = v.findViewById(R.id.rowList)
    }

    companion object {
        private const val TYPE_POSTER = 0
        private const val TYPE_WIDE = 1
        const val WATCHLIST_KEY = "__watchlist"
    }
}
