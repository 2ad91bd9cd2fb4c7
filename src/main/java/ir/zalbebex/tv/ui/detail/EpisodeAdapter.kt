/*
 * Binds a fixed list of episodes to item_episode rows that show wide art, a numbered title and a
 * meta line. Clicks on playable rows report the episode's index to onPlay.
 */
package ir.zalbebex.tv.ui.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ir.zalbebex.shared.data.Episode
import ir.zalbebex.shared.data.Img
import ir.zalbebex.shared.data.faDigits
import ir.zalbebex.shared.data.runtimeLabel
import ir.zalbebex.tv.R
import ir.zalbebex.tv.ui.common.loadArt

/**
 * onPlay receives the index into episodes. The adapter offers no way to change the list, so that
 * index is also the adapter position.
 */
internal class EpisodeAdapter(
    private val episodes: List<Episode>,
    private val onPlay: (Int) -> Unit,
) : RecyclerView.Adapter<EpisodeAdapter.VH>() {

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.epImage)
        val title: TextView = view.findViewById(R.id.epTitle)
        val meta: TextView = view.findViewById(R.id.epMeta)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(LayoutInflater.from(parent.context).inflate(R.layout.item_episode, parent, false))

    override fun getItemCount() = episodes.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val ep = episodes[position]
        holder.image.loadArt(ep.art.wideAt(Img.ROW))
        holder.title.text = "${faDigits(ep.number.toString())}. ${ep.name}"
        // duration, then the short description when it isn't blank
        val meta = buildList {
            ep.runtimeSeconds?.let { add(runtimeLabel(it)) }
            ep.shortDescription?.takeIf { it.isNotBlank() }?.let { add(it) }
        }
        // If both parts are missing, the text is empty. If only one is present, no separator
        // appears.
        holder.meta.text = meta.joinToString("  ·  ")

        // episodes without a playable id are dimmed, unfocusable and ignore clicks
        val playable = ep.playableId != null
        // Focus, alpha and the click listener are set on every bind because a recycled view still
        // holds the previous episode's values.
        holder.itemView.isFocusable = playable
        holder.itemView.alpha = if (playable) 1f else 0.45f
        holder.itemView.setOnClickListener { if (playable) onPlay(position) }
    }
}
