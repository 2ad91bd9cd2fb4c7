/*
 * Binds store items to fixed-size portrait cards in a RecyclerView and reports the clicked item
 * through the onClick callback. submit swaps in the whole list and rebinds every card. Each bind
 * sizes the card, loads its poster and attaches focus and click handlers.
 */
package ir.zalbebex.tv.ui.store

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ir.zalbebex.shared.data.StoreItem
import ir.zalbebex.shared.data.faDigits
import ir.zalbebex.tv.R
import ir.zalbebex.tv.ui.common.loadArt

/**
 * Grid of portrait store cards, each cellWidthPx wide and half again as tall.
 */
class StoreAdapter(
    private val cellWidthPx: Int,
    private val onClick: (StoreItem) -> Unit,
) : RecyclerView.Adapter<StoreAdapter.VH>() {

    private var items: List<StoreItem> = emptyList()

    fun submit(list: List<StoreItem>) {
        // The list is kept as given and every row is redrawn, with no item-level diffing.
        items = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_store_card, parent, false)
        return VH(v)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        holder.title.text = item.name
        holder.price.text = item.fromPriceToman?.let { p -> "از ${faDigits(p.toString())} تومان" } ?: ""
        // With no price the view is hidden, so a recycled card never shows another item's price.
        holder.price.visibility = if (item.fromPriceToman != null) View.VISIBLE else View.GONE

        // The height is one and a half times the width, so a 300 px cell is 450 px tall.
        holder.box.layoutParams = holder.box.layoutParams.apply {
            width = cellWidthPx
            height = (cellWidthPx * 3) / 2
        }
        holder.image.loadArt(item.posterUrl)
        // Focus scales the card up by 8% and raises its elevation so the remote's selection stands
        // out, and losing focus undoes both.
        holder.box.setOnFocusChangeListener { v, f ->
            v.animate().scaleX(if (f) 1.08f else 1f).scaleY(if (f) 1.08f else 1f).setDuration(120).start()
            v.elevation = if (f) 12f else 0f
        }
        holder.box.setOnClickListener {
            // The position is read at click time rather than captured at bind, so a recycled
            // holder reports its current item. NO_POSITION, while the layout is pending, is
            // ignored.
            holder.bindingAdapterPosition.takeIf { p -> p != RecyclerView.NO_POSITION }
                ?.let { p -> onClick(items[p]) }
        }
    }

    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val box: View = v.findViewById(R.id.cardBox)
        val image: ImageView = v.findViewById(R.id.cardImage)
        val title: TextView = v.findViewById(R.id.cardTitle)
        val price: TextView = v.findViewById(R.id.cardPrice)
    }
}
