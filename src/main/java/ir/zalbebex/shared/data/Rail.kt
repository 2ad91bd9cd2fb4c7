/*
 * Groups title cards into a list under a key and a display title.
 */
package ir.zalbebex.shared.data

data class Rail(val key: String, val title: String, val items: List<TitleCard>)
