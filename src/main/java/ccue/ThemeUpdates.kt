package ccue

import android.content.Context
import android.content.Intent

/**
 * Tells the app (a broadcast within its package) that new CUE data was loaded in the background.
 */
class ThemeUpdates {
    companion object {
        const val ACTION_DATA_LOADED = "com.selrodor.live.action.CUE_DATA_LOADED"

        fun notifyLoaded(context: Context) {
            context.sendBroadcast(Intent(ACTION_DATA_LOADED).setPackage(context.packageName))
        }
    }
}
