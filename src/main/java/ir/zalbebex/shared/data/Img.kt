package ir.zalbebex.shared.data

/** Image widths for rows, cards and hero images. */
object Img {
  /**
   * Compile-time constants: each use takes the literal value, not a field read.
   */
  const val ROW = 240
  const val CARD = 320
  const val HERO = 1280
}
