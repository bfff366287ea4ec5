package com.selrodor.live.model

/**
 * A service of the data that a tone can start: light show (2), selfie cam (3), trivia (4) or UPN (1).
 */
interface CUETriggerable {
    fun getService(): CUEService

    fun getType(): Int

    /**
     * Run time in milliseconds.
     */
    val length: Long
}
