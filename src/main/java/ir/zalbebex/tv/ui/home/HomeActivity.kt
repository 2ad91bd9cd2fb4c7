package ir.zalbebex.tv.ui.home

import ir.zalbebex.shared.data.TitleCard

/**
 * Null when index is out of range for either row kind.
 */
fun RowBlock.cardAt(index: Int): TitleCard? = when (this) {
    is RowBlock.Titles -> rail.items.getOrNull(index)
    is RowBlock.Continue -> items.getOrNull(index)?.card
}
