/*
 * Orders track indices of a TrackGroup by format height, descending, so taller tracks sort first.
 */
package ir.zalbebex.tv.ui.player

import androidx.media3.common.TrackGroup

private class QualityChoicesComparator(private val media: TrackGroup) : Comparator<Int> {
    override fun compare(first: Int, second: Int): Int {
        return media.getFormat(second).height.compareTo(media.getFormat(first).height)
    }
}
