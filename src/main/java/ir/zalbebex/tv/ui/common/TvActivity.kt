package ir.zalbebex.tv.ui.common

import android.app.Activity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * Base [Activity] that owns a [CoroutineScope] tied to its lifecycle, so every
 * screen gets the same cancellation behavior without repeating it.
 *
 * With a `SupervisorJob` a single failed child does not cancel its siblings.
 * All work still dies with the activity through [onDestroy].
 */
abstract class TvActivity : Activity() {

    /**
     * Main.immediate runs work started on the main thread at once rather than posting it.
     */
    private val job = SupervisorJob()

    /** Lifecycle-scoped scope for UI work; cancelled in [onDestroy]. */
    protected val scope: CoroutineScope = CoroutineScope(job + Dispatchers.Main.immediate)

    override fun onDestroy() {
        // Cancelled before super.onDestroy, so children stop before the activity finishes tearing
        // down.
        scope.cancel()
        super.onDestroy()
    }
}
