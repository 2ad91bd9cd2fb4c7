package ir.zalbebex.shared.data

/** Persian digits ۰–۹. */
private val FA_DIGITS = charArrayOf('۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹')

fun faDigits(input: String): String = buildString(input.length) {
  for (c in input) append(if (c in '0'..'9') FA_DIGITS[c - '0'] else c)
}

/** "۲ ساعت و ۱۳ دقیقه" / "۴۵ دقیقه" from total seconds (Persian, no English). */
fun runtimeLabel(seconds: Int): String {
  val h = seconds / 3600
  // Rounds to the nearest minute without carrying into hours: 3599 s gives h=0, m=60, so "۶۰
  // دقیقه".
  val m = (seconds % 3600 + 30) / 60
  return if (h > 0) "${faDigits("$h")} ساعت و ${faDigits("$m")} دقیقه"
  else "${faDigits("$m")} دقیقه"
}

/** "۰۰:۴۵" / "۱:۲۳:۰۹" from milliseconds, digits in Persian. */
fun clock(ms: Long): String {
  // Negative times show as zero rather than with a minus sign.
  if (ms < 0) return faDigits("00:00")
  val total = ms / 1000
  val h = total / 3600
  val m = (total % 3600) / 60
  val s = total % 60
  val plain = if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%02d:%02d".format(m, s)
  return faDigits(plain)
}
