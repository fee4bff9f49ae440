// Stand-in for Anko's async helpers (not served): background tasks and steps posted back to the main thread.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.util.Log
import java.util.concurrent.Executors

class AnkoAsyncContext<T>(val receiver: T)

private val executor = Executors.newCachedThreadPool { r -> Thread(r).apply { isDaemon = true } }

fun <T> T.async(task: AnkoAsyncContext<T>.() -> Unit) {
    val context = AnkoAsyncContext(this)
    executor.execute {
        try {
            context.task()
        } catch (e: Exception) {
            Log.e("async", "background task failed", e)
        }
    }
}

@JvmName("asyncOn")
fun <T> async(receiver: T, task: AnkoAsyncContext<T>.() -> Unit) = receiver.async(task)

// The step is dropped if the receiver's activity is finishing (or a fragment has lost its activity).
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit) {
    val r = receiver
    Handler(Looper.getMainLooper()).post {
        val gone = when (r) {
            is Activity -> r.isFinishing
            is Fragment -> r.activity?.isFinishing ?: true
            else -> false
        }
        if (!gone) f(r)
    }
}

fun Context.onUiThread(f: () -> Unit) {
    Handler(Looper.getMainLooper()).post(f)
}
