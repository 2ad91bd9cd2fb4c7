/*
 * Renders title cards in a RecyclerView, inflating either the wide or the portrait card layout for
 * every row. It is fed in one of two modes: submitTitles shows plain titles that may carry a seen
 * mark, while submitProgress derives the titles from progress entries so that each position has a
 * matching progress bar. Focus and click callbacks receive the holder's adapter position, which
 * titleAt and progressAt resolve back to the data.
 */
package ir.zalbebex.tv.ui.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import ir.zalbebex.shared.data.Img
import ir.zalbebex.shared.data.Progress
import ir.zalbebex.shared.data.TitleCard
import ir.zalbebex.tv.R

/**
 * One adapter shared by portrait and wide cards. Wide cards load the wide
 * artwork, portrait cards the poster.
 */
class CardAdapter(
    private val wide: Boolean,
    private val onClick: (Int) -> Unit,
    private val onFocus: (Int) -> Unit,
    /** Fixed cell width for grid rows; 0 leaves the cell wrapping its content. */
    private val cellWidthPx: Int = 0
) : RecyclerView.Adapter<CardAdapter.VH>() {

    private var titles: List<TitleCard> = emptyList()
    private var progress: List<Progress> = emptyList()
    /** Ids of titles shown with a "seen" mark. */
    private var seen: Set<String> = emptySet()

    /** Replaces the seen ids and rebinds the rows if they changed. */
    fun markSeen(ids: Set<String>) {
        // Skipping an equal set avoids a full rebind.
        if (ids == seen) return
        seen = ids
        notifyDataSetChanged()
    }

    fun submitTitles(items: List<TitleCard>) {
        titles = items
        // Cleared so that bars and progressAt from an earlier progress list cannot attach to
        // unrelated titles.
        progress = emptyList()
        notifyDataSetChanged()
    }

    fun submitProgress(items: List<Progress>) {
        progress = items
        // Titles are taken from the progress entries, so position N in both lists refers to the
        // same card.
        titles = items.map { it.card }
        notifyDataSetChanged()
    }

    fun titleAt(position: Int): TitleCard? = titles.getOrNull(position)
    fun progressAt(position: Int): Progress? = progress.getOrNull(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val layout = if (wide) R.layout.item_card_wide else R.layout.item_card
        val root = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return VH(root)
    }

    override fun getItemCount(): Int = titles.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val title = titles[position]
        holder.title.text = title.name

        if (cellWidthPx > 0) {
            // Wide cells are 16:9 and portrait cells 2:3, using integer division; for example, 320
            // px wide gives 180 px high, and 200 px portrait gives 300 px high.
            val cellHeight = if (wide) cellWidthPx * 9 / 16 else cellWidthPx * 3 / 2
            holder.box.layoutParams = holder.box.layoutParams.apply {
                width = cellWidthPx
                height = cellHeight
            }
            // Cap the label to the cell width.
            holder.title.layoutParams = holder.title.layoutParams.apply { width = cellWidthPx }
        }

        val url = if (wide) title.art.wideAt(480) else title.art.posterAt(Img.CARD)
        holder.image.loadArt(url)

        // Seen-mark: only when no progress list is shown.
        holder.seen.isVisible = progress.isEmpty() && title.id in seen

        // In titles mode the progress list is empty, so this is null and the bar stays hidden.
        val resume = progress.getOrNull(position)
        if (resume != null && resume.fraction > 0f) {
            holder.bar.isVisible = true
            // Width is proportional to the *measured* box, so wait for
            // layout before sizing it.
            holder.bar.post {
                val width = holder.box.width
                holder.bar.layoutParams = holder.bar.layoutParams.apply {
                    // A very small fraction still shows a sliver; for example, a 400 px box at
                    // 0.005 gives 2 px, which is raised to 4 px.
                    this.width = (width * resume.fraction).toInt().coerceAtLeast(4)
                }
                holder.bar.requestLayout()
            }
        } else {
            // Recycled holders may still show a bar from an earlier row, so it is hidden
            // explicitly.
            holder.bar.isVisible = false
        }

        holder.box.focusZoom()

        holder.box.setOnFocusChangeListener { view, hasFocus ->
            view.animate().scaleX(if (hasFocus) 1.08f else 1f).scaleY(if (hasFocus) 1.08f else 1f)
                .setDuration(120).start()
            view.elevation = if (hasFocus) 12f else 0f
            holder.title.setTextColor(
                ContextCompat.getColor(view.context, if (hasFocus) R.color.text else R.color.text_dim)
            )
            // The position is read when the event fires and is NO_POSITION while the row is being
            // removed or re-laid-out, in which case the callback is skipped.
            if (hasFocus) holder.bindingAdapterPosition
                .let { if (it != RecyclerView.NO_POSITION) onFocus(it) }
        }
        holder.box.setOnClickListener {
            holder.bindingAdapterPosition.let { if (it != RecyclerView.NO_POSITION) onClick(it) }
        }
    }

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val box: View = view.findViewById(R.id.cardBox)
        val image: ImageView = view.findViewById(R.id.cardImage)
        val title: TextView = view.findViewById(R.id.cardTitle)
        val bar: View = view.findViewById(R.id.cardProgress)
        val seen: View = view.findViewById(R.id.cardSeen)
    }
}
