package ir.zalbebex.tv

import android.app.ActivityManager
import android.app.Application
import android.os.Build
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.memory.MemoryCache
import ir.zalbebex.shared.core.AppInfo
import ir.zalbebex.tv.core.TvConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Application singleton.
 *
 * Provides the app-wide image loader, with a smaller memory cache and
 * RGB565 bitmaps on low-RAM devices.
 */
class ZalbebexTvApp : Application(), ImageLoaderFactory {
    /**
     * False when the ActivityManager service is unavailable. Evaluated once, on first use.
     */
    private val lowRam: Boolean by lazy {
        val am = getSystemService(ACTIVITY_SERVICE) as? ActivityManager
        am?.isLowRamDevice == true
    }

    override fun onCreate() {
        super.onCreate()
        AppInfo.init(
            // The JVM property points runs and tests at the local stub server.
            System.getProperty("zalbebex.apiBase") ?: "https://streaming.example/v1",
            "ZalbebexTV/2.8 (direct; Android ${Build.VERSION.RELEASE})",
        )
        // Best-effort config refresh in the background.
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch { TvConfig.refresh(this@ZalbebexTvApp) }
    }

    override fun newImageLoader(): ImageLoader {
        return ImageLoader.Builder(this)
            .memoryCache {
                // Share of the app's available memory: 8% on low-RAM devices, 15% otherwise.
                MemoryCache.Builder(this)
                    .maxSizePercent(if (lowRam) 0.08 else 0.15)
                    .build()
            }
            .allowRgb565(lowRam)            // halves bitmap memory
            .diskCache {
                // Capped at 100 MiB (100 × 1024 × 1024 = 104,857,600 bytes) under cacheDir/images,
                // which the system may clear.
                DiskCache.Builder()
                    .directory(cacheDir.resolve("images"))
                    .maxSizeBytes(100L * 1024 * 1024)
                    .build()
            }
            .crossfade(false)
            .respectCacheHeaders(false)
            .build()
    }
}
