package ir.zalbebex.tv

import android.app.Activity
import android.os.Looper
import java.io.File
import java.net.ServerSocket
import org.robolectric.Shadows.shadowOf

/** Test support: the stub server (stubs/server.py) and the app's API-base setting pointing at it. */
object Stub {
    const val PROP = "zalbebex.apiBase"
    private val procs = HashMap<String, String>()

    /** Starts the stub once per JVM and data file (or on [port]), returns its base URL. */
    @Synchronized
    fun url(data: String? = null, port: Int = 0): String {
        val key = "zalbebex.stub.${data ?: ""}.$port"
        System.getProperty(key)?.let { return it }
        val cmd = mutableListOf("python3", "stubs/server.py", "--port", "$port")
        if (data != null) cmd += listOf("--data", File("src/test/resources/$data").path)
        val p = ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start()
        Runtime.getRuntime().addShutdownHook(Thread { p.destroy() })
        val line = p.inputStream.bufferedReader().readLine() ?: error("stub did not start")
        val base = "http://127.0.0.1:" + line.substringAfter("STUB_PORT=").trim()
        System.setProperty(key, base)
        return base
    }

    /** Points the app (created after this call) at the stub. */
    fun up(data: String? = null) = System.setProperty(PROP, url(data))

    /** Points the app at a free local port where nothing listens yet; returns that port. */
    fun down(): Int {
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty(PROP, "http://127.0.0.1:$port")
        return port
    }

    /** Runs the main looper until [cond] holds (background IO finishes meanwhile). */
    fun waitUntil(timeoutMs: Long = 20_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(25)
        }
    }

    /** The app keeps process-wide singletons; each test starts from a fresh process state. */
    fun resetSingletons() {
        for ((cls, field) in listOf(
            "ir.zalbebex.shared.core.Session" to "instance",
            "ir.zalbebex.shared.core.Prefs" to "instance",
            "ir.zalbebex.tv.core.TvConfig" to "cached",
            "ir.zalbebex.tv.ui.common.TvMenu" to "cached",
        )) {
            Class.forName(cls).getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
    }

    fun <T : android.view.View> Activity.view(id: Int): T = findViewById(id)
}
