/*
 * Forwards each level to the matching android.util.Log call with the caller's tag and optional
 * throwable; log and info both write at info level.
 */
package ccue

import android.util.Log

/**
 * App logger: writes to logcat (android.util.Log) under the caller's tag.
 */
object AppLogger {
    fun log(tag: String, msg: String, t: Throwable? = null) { Log.i(tag, msg, t) }
    fun debug(tag: String, msg: String, t: Throwable? = null) { Log.d(tag, msg, t) }
    fun info(tag: String, msg: String, t: Throwable? = null) { Log.i(tag, msg, t) }
    fun warn(tag: String, msg: String, t: Throwable? = null) { Log.w(tag, msg, t) }
    fun error(tag: String, msg: String, t: Throwable? = null) { Log.e(tag, msg, t) }
}
