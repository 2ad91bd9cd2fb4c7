package ir.zalbebex.tv.ui.home

import ir.zalbebex.shared.data.Progress
import ir.zalbebex.shared.data.Rail

/**
 * One row on the home screen: a section heading plus its cards. Either a
 * "continue watching" row of progress entries ([Continue]) or a rail of
 * title cards ([Titles]).
 */
sealed class RowBlock {
    /**
     * Heading shown above the row's cards; a blank value hides it.
     */
    abstract val title: String

    data class Continue(
        override val title: String,
        val items: List<Progress>,
    ) : RowBlock()

    data class Titles(val rail: Rail) : RowBlock() {
        /**
         * Derived from the rail, so it cannot drift from it.
         */
        override val title: String get() = rail.title
    }
}
