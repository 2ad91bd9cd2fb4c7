/*
 * Shows each AI row as a heading above a horizontal card strip. `submit` replaces the whole list
 * and redraws every row. Each bind gives that row's strip a new `AiCardAdapter` over the row's
 * items, passing the one click callback through to every card.
 */
package ir.zalbebex.tv.ui.ai

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ir.zalbebex.shared.data.AiItem
import ir.zalbebex.shared.data.AiRow
import ir.zalbebex.tv.R
import ir.zalbebex.tv.ui.common.tuneForRemote

/**
 * One outer row per [AiRow]: its label as the heading and a horizontal strip of
 * [AiCardAdapter] cards, laid out like the home screen's rows.
 */
class AiRowsAdapter(
    private val onClick: (AiItem) -> Unit,
) : RecyclerView.Adapter<AiRowsAdapter.VH>() {

    private var rows: List<AiRow> = emptyList()

    fun submit(rows: List<AiRow>) {
        // Keeps the caller's list as given and rebinds every row through `notifyDataSetChanged`;
        // there is no per-item diffing.
        this.rows = rows
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val vh = VH(LayoutInflater.from(parent.context).inflate(R.layout.item_row, parent, false))
        // Strip setup runs once per holder rather than on each bind, since a holder is reused for
        // many rows.
        vh.list.tuneForRemote()
        vh.list.layoutManager = LinearLayoutManager(parent.context, RecyclerView.HORIZONTAL, false)
        return vh
    }

    override fun getItemCount(): Int = rows.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val row = rows[position]
        holder.title.text = row.label
        // A blank label hides the heading, so a row labelled with only spaces shows just its
        // cards.
        holder.title.isVisible = row.label.isNotBlank()
        // A new adapter per bind means a reused holder never shows the previous row's items.
        holder.list.adapter = AiCardAdapter(row.items, onClick)
    }

    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val title: TextView = v.findViewById(R.id.rowTitle)
        val list: RecyclerView = v.findViewById(R.id.rowList)
    }
}
