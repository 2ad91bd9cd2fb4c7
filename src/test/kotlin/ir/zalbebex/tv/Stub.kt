package ir.zalbebex.tv

import android.app.Activity
import android.os.Looper
import android.content.Context
import ir.zalbebex.shared.core.Session
import ir.zalbebex.tv.ui.common.TvActivity
import kotlinx.coroutines.Job
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import java.net.ServerSocket
import java.time.Duration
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

    /** POSTs [body] to the stub the app points at; returns the unwrapped "data" object. */
    fun post(path: String, body: JSONObject): JSONObject {
        val c = URL(System.getProperty(PROP) + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(body.toString().toByteArray()) }
        val text = (if (c.responseCode < 300) c.inputStream else c.errorStream).bufferedReader().readText()
        return JSONObject(text).optJSONObject("data") ?: JSONObject(text)
    }

    /** Signs a new viewer [name] in through the stub's pairing (the phone approves) into Session. */
    fun signIn(context: Context, name: String): Session {
        val start = post("/tv/pair/start", JSONObject())
        post("/stub/pair/approve", JSONObject().put("userCode", start.getString("userCode")).put("name", name))
        val r = post("/tv/pair/poll", JSONObject().put("deviceCode", start.getString("deviceCode")))
        return Session.get(context).apply {
            save(r.getString("accessToken"), r.getString("refreshToken"), r.optString("activeProfileId"), r.optString("profileName"))
        }
    }

    /** Runs the main looper, a frame (or a [step]) at a time, until [cond] holds (background IO finishes meanwhile). */
    fun waitUntil(timeoutMs: Long = 60_000, step: () -> Unit = { idle(20) }, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            step()
            if (cond()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(25)
        }
    }

    /** True once [a]'s own coroutines (its requests and the UI updates after them) have all finished. */
    fun jobsDone(a: TvActivity) = (TvActivity::class.java.getDeclaredField("job").apply { isAccessible = true }.get(a) as Job).children.none()

    /** Lets work still in flight from a test (requests, their UI updates) land while its app is there. */
    fun settle() {
        val end = System.nanoTime() + 400_000_000
        waitUntil { System.nanoTime() > end }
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
    fun Activity.text(id: Int) = view<android.widget.TextView>(id).text.toString()

    /** Advances the main looper (and the fake clock) by [ms]. */
    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
}
