/*
 * Starts suspending work on one shared IO scope. Its supervisor job keeps one failed block from
 * cancelling the others.
 */
package ccue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

private val backgroundScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

/**
 * Runs the suspending block in the background.
 */
fun launchSuspend(block: suspend CoroutineScope.() -> Unit): Job = backgroundScope.launch(block = block)
