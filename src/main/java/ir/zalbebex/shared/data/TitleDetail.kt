/*
 * Extended title data: a TitleCard plus longer text, genres, season count and category slugs.
 */
package ir.zalbebex.shared.data

data class TitleDetail(
    val card: TitleCard,
    val description: String?,
    val tagline: String?,
    val genres: List<String>,
    val playableId: String?,
    val seasonCount: Int,
    /** Category slugs of the title. */
    val categorySlugs: List<String> = emptyList(),
)
