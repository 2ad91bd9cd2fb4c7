/*
 * Shows seasons as chip buttons and marks one active chip through isActivated. The clicked index
 * is passed to onSelect. The active index starts at 0 and changes only when a chip is clicked.
 */
package ir.zalbebex.tv.ui.detail

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import ir.zalbebex.shared.data.Season
import ir.zalbebex.tv.R

internal class SeasonAdapter(
    private val seasons: List<Season>,
    private val onSelect: (Int) -> Unit,
) : RecyclerView.Adapter<SeasonAdapter.VH>() {

    class VH(val button: Button) : RecyclerView.ViewHolder(button)

    private var active = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(LayoutInflater.from(parent.context).inflate(R.layout.item_chip, parent, false) as Button)

    override fun getItemCount() = seasons.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val season = seasons[position]
        // a blank season name falls back to the numbered label
        holder.button.text = season.name.ifBlank {
            holder.button.context.getString(R.string.season, season.number)
        }
        // This is recomputed on every bind, so the two notifyItemChanged calls in the listener are
        // what repaint the old and new marks.
        holder.button.isActivated = position == active
        holder.button.setOnClickListener {
            // move the active mark from the previous chip to the clicked one
            val at = holder.bindingAdapterPosition
            if (at == RecyclerView.NO_POSITION) return@setOnClickListener
            val was = active
            active = at
            // Example: with active at 0, clicking chip 2 rebinds items 0 and 2. Clicking the
            // already active chip rebinds it twice and still calls onSelect.
            notifyItemChanged(was)
            notifyItemChanged(at)
            onSelect(at)
        }
    }
}
