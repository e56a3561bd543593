/*
 * Runs a Runnable on a background or main thread. It runs inline when the caller is already on a
 * fitting thread, and otherwise through a coroutine launched in a scope that shares one
 * SupervisorJob.
 */
package com.pelrerel.vr

import android.os.Looper
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class CoroutineThread {
    /**
     * As a supervisor job, a failing launched task does not cancel its siblings in either scope.
     */
    private val job: CompletableJob = SupervisorJob()
    private val backgroundScope = CoroutineScope(Dispatchers.Default + job)
    private val mainScope = CoroutineScope(Dispatchers.Main + job)

    fun runBackground(runnable: Runnable) {
        // Non-main callers run the task synchronously on their own thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runnable.run()
        } else {
            backgroundScope.launch {
                runnable.run()
            }
        }
    }

    fun runOnMainThread(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            mainScope.launch {
                runnable.run()
            }
        }
    }
}
