/*
 * Tracks whether the observed lifecycle owner is paused by setting a flag on ON_PAUSE and clearing
 * it on ON_RESUME, logging each change; the flag reads false until the first pause.
 */
package com.pelrerel.vr.common

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import mun.common.manager.LogManager

class MyLifecycleObserver : LifecycleObserver {
    var isPaused = false
        private set

    //앱이 in-sible 상태 일때 호출된다.
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        isPaused = true
        LogManager.debug("MyLifecycleObserver", "call onPause " + isPaused)
    }

    //앱이 in-visible 상태에서 visible 지정되면 호출된다.
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        isPaused = false
        LogManager.debug("MyLifecycleObserver", "call onResume " + isPaused)
    }
}
