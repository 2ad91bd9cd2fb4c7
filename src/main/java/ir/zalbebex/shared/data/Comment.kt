package ir.zalbebex.shared.data

/** A user comment; [createdAt] may be missing. */
data class Comment(
  val id: String,
  val author: String,
  val body: String,
  val createdAt: String?,
)
