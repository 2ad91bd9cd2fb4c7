/*
 * Pairs a season's id, number and name with its list of episodes.
 */
package ir.zalbebex.shared.data

data class Season(val id: String, val number: Int, val name: String, val episodes: List<Episode>)
