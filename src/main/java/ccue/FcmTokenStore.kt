package ccue

import android.content.Context
import java.util.UUID

/**
 * Stand-in for the push-token service (Firebase Cloud Messaging can't be had here): the token is
 * a random id made once per install; the last token the app was given is kept in the "cue"
 * preferences.
 */
object FcmTokenStore {
    private const val KEY_TOKEN = "cue_fcm_token"

    @JvmStatic
    fun token(context: Context): String =
        context.getSharedPreferences("cue", Context.MODE_PRIVATE).getString(KEY_TOKEN, null)
            ?: UUID.randomUUID().toString().also { save(it, context) }

    @JvmStatic
    fun save(token: String, context: Context) {
        context.getSharedPreferences("cue", Context.MODE_PRIVATE).edit().putString(KEY_TOKEN, token).apply()
    }
}
