package ccue

import android.util.Log

/**
 * App logger: writes to logcat (android.util.Log) under the caller's tag. The static 6-argument
 * forms are the Java callers' `xxx$default` bridges (mask bit 4 = no Throwable given).
 */
object AppLogger {
    @JvmField val instance: AppLogger = this

    fun log(tag: String, msg: String, t: Throwable? = null) { Log.i(tag, msg, t) }
    fun debug(tag: String, msg: String, t: Throwable? = null) { Log.d(tag, msg, t) }
    fun info(tag: String, msg: String, t: Throwable? = null) { Log.i(tag, msg, t) }
    fun warn(tag: String, msg: String, t: Throwable? = null) { Log.w(tag, msg, t) }
    fun error(tag: String, msg: String, t: Throwable? = null) { Log.e(tag, msg, t) }
    fun logError(tag: String, msg: String, t: Throwable? = null) { Log.e(tag, msg, t) }

    @JvmStatic fun log(self: AppLogger, tag: String, msg: String, t: Throwable?, mask: Int, marker: Any?) =
        self.log(tag, msg, if (mask and 4 != 0) null else t)
    @JvmStatic fun logDebug(self: AppLogger, tag: String, msg: String, t: Throwable?, mask: Int, marker: Any?) =
        self.debug(tag, msg, if (mask and 4 != 0) null else t)
    @JvmStatic fun logInfo(self: AppLogger, tag: String, msg: String, t: Throwable?, mask: Int, marker: Any?) =
        self.info(tag, msg, if (mask and 4 != 0) null else t)
    @JvmStatic fun logWarning(self: AppLogger, tag: String, msg: String, t: Throwable?, mask: Int, marker: Any?) =
        self.warn(tag, msg, if (mask and 4 != 0) null else t)
}
