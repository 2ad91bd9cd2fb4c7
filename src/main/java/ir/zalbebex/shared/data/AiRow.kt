/*
 * Groups a list of AiItem entries under a key and a display label.
 */
package ir.zalbebex.shared.data

data class AiRow(val key: String, val label: String, val items: List<AiItem>)
