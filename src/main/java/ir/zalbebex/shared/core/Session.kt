package ir.zalbebex.shared.core

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

/**
 * Viewer JWT session for the TV app. The refresh token is stored alongside the
 * current access token and the time it was minted; a fresh access token is
 * obtained from the refresh token whenever the stored one is missing or stale.
 *
 * Tokens arrive pre-minted and are stored via [save]. They are kept in private
 * SharedPreferences on-device.
 */
class Session private constructor(private val prefs: SharedPreferences) {

    private val refreshLock = Mutex()
    /**
     * Signed in means holding a non-empty refresh token. The access token may still be absent.
     */
    fun isSignedIn(): Boolean = !prefs.getString(K_REFRESH, null).isNullOrEmpty()

    /** Active profile for this TV. May be null. */
    val profileId: String? get() = prefs.getString(K_PROFILE, null)

    val profileName: String? get() = prefs.getString(K_PROFILE_NAME, null)

    /** Persist a freshly minted session. */
    fun save(accessToken: String, refreshToken: String, profileId: String?, profileName: String?) {
        // Resetting the timestamp makes accessToken treat the saved token as fresh for the next 12
        // minutes.
        prefs.edit()
            .putString(K_ACCESS, accessToken)
            .putString(K_REFRESH, refreshToken)
            .putString(K_PROFILE, profileId)
            .putString(K_PROFILE_NAME, profileName)
            .putLong(K_REFRESHED_AT, System.currentTimeMillis())
            .apply()
    }

    /** Sign out: drop tokens + profile selection. */
    fun clear() {
        // Wipes every key in this file, including the profile selection.
        prefs.edit().clear().apply()
    }

    /**
     * A usable access token, refreshed once the stored one is older than
     * [ACCESS_TTL_MS], with the refresh de-duplicated across concurrent callers.
     * Returns null when no refresh token is held or refresh fails. A transport
     * error keeps the session; a rejection (401/403) clears it.
     */
    suspend fun accessToken(): String? {
        val refresh = prefs.getString(K_REFRESH, null) ?: return null
        val access = prefs.getString(K_ACCESS, null)
        // A missing timestamp reads as 0, so the age is huge and a refresh is forced.
        val age = System.currentTimeMillis() - prefs.getLong(K_REFRESHED_AT, 0L)
        // Fast path without the lock. The TTL is 720,000 ms, so a token saved 11 minutes ago is
        // returned and one saved 13 minutes ago is refreshed.
        if (!access.isNullOrEmpty() && age < ACCESS_TTL_MS) return access

        refreshLock.withLock {
            // Re-check after acquiring the lock: a concurrent refresh may have
            // already replaced the token while this caller was waiting.
            val cur = prefs.getString(K_ACCESS, null)
            val curAge = System.currentTimeMillis() - prefs.getLong(K_REFRESHED_AT, 0L)
            // Returning here releases the lock, because withLock unlocks in a finally block.
            if (!cur.isNullOrEmpty() && curAge < ACCESS_TTL_MS) return cur

            return try {
                val json = Http.post(
                    "/auth/refresh",
                    JSONObject().put("refreshToken", refresh)
                )
                val token = json.optString("accessToken")
                // A reply without a refreshToken keeps the current one.
                val newRefresh = json.optString("refreshToken", refresh)
                // A successful reply with no access token counts as a rejection and signs out.
                if (token.isEmpty()) {
                    clear()
                    null
                } else {
                    prefs.edit()
                        .putString(K_ACCESS, token)
                        .putString(K_REFRESH, newRefresh)
                        .putLong(K_REFRESHED_AT, System.currentTimeMillis())
                        .apply()
                    token
                }
            } catch (e: Http.HttpFailure) {
                // Only 401/403 sign out. Other HTTP codes keep the tokens, so a later call can
                // retry.
                if (e.code == 401 || e.code == 403) clear()
                null
            } catch (_: Exception) {
                // Network or parse errors return null but keep the session.
                null
            }
        }
    }

    companion object {
        private const val FILE = "zalbebex_tv_session"
        private const val K_ACCESS = "access_token"
        private const val K_REFRESH = "refresh_token"
        private const val K_PROFILE = "profile_id"
        private const val K_PROFILE_NAME = "profile_name"
        private const val K_REFRESHED_AT = "refreshed_at"
        private const val ACCESS_TTL_MS = 12 * 60 * 1000L

        @Volatile private var instance: Session? = null
        /**
         * Built from applicationContext so the singleton does not hold an Activity. The second
         * null check inside synchronized stops two instances being created.
         */
        fun get(context: Context): Session =
            instance ?: synchronized(this) {
                instance ?: Session(
                    context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)
                ).also { instance = it }
            }
    }
}
