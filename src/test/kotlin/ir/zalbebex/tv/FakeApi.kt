package ir.zalbebex.tv

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

/** Test support: a tiny local HTTP server answering fixed bodies per path, for the app's rules. */
class FakeApi : AutoCloseable {
    private val routes = HashMap<String, Pair<Int, String>>()
    val requests = mutableListOf<String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            val uri = ex.requestURI.toString()
            synchronized(requests) { requests += "${ex.requestMethod} $uri" }
            val (code, body) = routes[uri] ?: routes[ex.requestURI.path] ?: (404 to """{"error":{"code":"NOT_FOUND"}}""")
            val bytes = body.toByteArray()
            ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        start()
    }
    val base = "http://127.0.0.1:${server.address.port}"

    /** Answers [path] (with or without its query) with [body] and status [code]. */
    fun on(path: String, body: String, code: Int = 200) = apply { routes[path] = code to body }

    override fun close() = server.stop(0)
}
