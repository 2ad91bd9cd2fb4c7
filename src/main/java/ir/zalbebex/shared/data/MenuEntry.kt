/*
 * Turns a site menu link into a MenuEntry whose action is a short route key, or returns null when
 * the link matches no known route; the icon comes from metadata and defaults to home.
 */
package ir.zalbebex.shared.data

import ir.zalbebex.shared.core.optStringOrNull
import org.json.JSONObject

/** Menu item derived from a site URL. [action] is a logical route. */
data class MenuEntry(val label: String, val icon: String, val action: String) {
  companion object {
    fun from(label: String, url: String, metadata: JSONObject?): MenuEntry? {
      val icon = metadata?.optStringOrNull("icon") ?: "home"
      // Keeps only the text after the host; a url without the host is used whole.
      val path = url.substringAfter("streaming.example", url)
      // Checks run in order, so query parameters win: "/live?cat=5&x=1" yields "cat:5".
      val action = when {
        path.contains("type=") ->
          "type:" + path.substringAfter("type=").substringBefore("&")
        path.contains("cat=") ->
          "cat:" + path.substringAfter("cat=").substringBefore("&")
        path.contains("ai-productions") -> "ai"
        path.contains("/live") -> "live"
        path.contains("search") -> "search"
        path.contains("/store") || path.contains("/shop") -> "store"
        path.contains("subscribe") || path.contains("/account") -> "account"
        path.trimEnd('/').endsWith("/tv") || path == "/" -> "home"
        else -> return null // unsupported route
      }
      return MenuEntry(label, icon, action)
    }
  }
}
