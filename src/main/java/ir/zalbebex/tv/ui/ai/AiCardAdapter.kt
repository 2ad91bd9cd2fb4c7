/*
 * Binds a fixed list of AI items to card views, each showing a title, thumbnail art and a
 * phone-only marker for items that cannot play on TV. A focused card grows to 1.08 times its size
 * and gains elevation, then shrinks back when focus leaves. A click passes the card's item to the
 * callback given by the owner.
 */
package ir.zalbebex.tv.ui.ai

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ir.zalbebex.shared.data.AiItem
import ir.zalbebex.tv.R
import ir.zalbebex.tv.ui.common.loadArt

internal class AiCardAdapter(
    private val items: List<AiItem>,
    private val onClick: (AiItem) -> Unit,
) : RecyclerView.Adapter<AiCardAdapter.VH>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_ai_card, parent, false)
        return VH(v)
    }
    override fun getItemCount() = items.size
    override fun onBindViewHolder(h: VH, i: Int) {
        val c = items[i]
        h.title.text = c.title
        h.image.loadArt(c.thumbnailUrl)
        h.phoneOnly.visibility = if (c.playableOnTv) View.GONE else View.VISIBLE
        // Each bind sets the listener again, so a recycled holder replaces the listener from its
        // previous item.
        h.box.setOnFocusChangeListener { v, focused ->
            v.animate().scaleX(if (focused) 1.08f else 1f).scaleY(if (focused) 1.08f else 1f).setDuration(120).start()
            v.elevation = if (focused) 12f else 0f
        }
        h.box.setOnClickListener {
            // The position is read when the click happens rather than taken from i, so the current
            // item is passed on; a holder with no adapter position ignores the click.
            val pos = h.bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION) onClick(items[pos])
        }
    }
    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val box: View = view.findViewById(R.id.cardBox)
        val image: ImageView = view.findViewById(R.id.cardImage)
        val title: TextView = view.findViewById(R.id.cardTitle)
        val phoneOnly: View = view.findViewById(R.id.cardPhoneOnly)
    }
}
