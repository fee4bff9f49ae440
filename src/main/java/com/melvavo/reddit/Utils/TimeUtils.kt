/*
 * Runs code on the main thread through a Handler bound to the main Looper, either at once or after
 * a delay. It also runs a background block followed by a main-thread block through AsyncTask.
 * getTimeAgo reads the clock through the now property and sorts the difference into short labels
 * using the millisecond constants.
 */
package com.melvavo.reddit.Utils

import android.os.AsyncTask
import android.os.Handler
import android.os.Looper

object TimeUtils {
    private val SECOND = 1000
    private val MINUTE = 60 * SECOND
    private val HOUR = 60 * MINUTE
    /**
     * 86,400,000 milliseconds, which still fits in an Int.
     */
    private val DAY = 24 * HOUR

    fun runDelayedOnUiThread(delayMillis: Long, action: () -> Unit) {
        val mainHandler = Handler(Looper.getMainLooper())
        val myRunnable: Runnable = Runnable { action() }
        mainHandler.postDelayed(myRunnable, delayMillis)
    }

    fun runOnUiThread(action: () -> Unit) {
        val mainHandler = Handler(Looper.getMainLooper())
        val myRunnable = Runnable { action() }
        mainHandler.post(myRunnable)
    }

    /**
     * bg runs on an AsyncTask worker thread, and ui runs on the main thread in onPostExecute,
     * which is called only after bg returns.
     */
    fun async(bg: () -> Unit, ui: () -> Unit) {
        object : AsyncTask<Void, Void, Void>() {
            protected override fun doInBackground(vararg params: Void): Void? {
                bg()
                return null
            }

            override fun onPostExecute(aVoid: Void?) {
                ui()
                super.onPostExecute(aVoid)
            }
        }.execute()
    }

    val now: Long
        get() = System.currentTimeMillis()

    /**
     * @param timeArg when argument is less than 1000000000000 then value treated as unix time in seconds else it treated as milliseconds
     * @return short string representation of the time elapsed since `timeArg` relative to `now`
     */
    fun getTimeAgo(timeArg: Long): String {
        var time = timeArg
        // Values below 10^12 are taken as seconds, so 1,600,000,000 becomes 1,600,000,000,000 ms.
        if (time < 1000000000000L) {
            time *= 1000
        }

        val now = now
        val diff = now - time
        // For example, a diff of 12,000,000 ms passes the 90-minute (5,400,000) check, and
        // 12,000,000 / 3,600,000 gives "3h". Any diff from 50 to 90 minutes reads "1h", and a time
        // in the future gives a negative diff and "now".
        return if (diff < MINUTE) {
            "now"
        } else if (diff < 2 * MINUTE) {
            "~1m"
        } else if (diff < 50 * MINUTE) {
            (diff / MINUTE).toString() + "m"
        } else if (diff < 90 * MINUTE) {
            "1h"
        } else if (diff < 24 * HOUR) {
            (diff / HOUR).toString() + "h"
        } else if (diff < 48 * HOUR) {
            "~1d"
        } else {
            (diff / DAY).toString() + "d"
        }
    }
}
