package com.melvavo.reddit.Utils

import android.app.Activity
import android.net.Uri
import com.melvavo.reddit.Main.MainIntentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class URLhandlerTest {
    @Test fun redditLinksOpenInTheAppAndOthersInTheBrowser() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        for ((url, inApp) in listOf("/r/kotlin" to true, "https://reddit.com/u/droid_fan" to true,
                "https://old.reddit.com/r/news" to true, "https://notreddit.com/r/news" to false)) {
            URLhandler(activity).open(Uri.parse(url))
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(url, intent.dataString)
            assertEquals(url, if (inApp) MainIntentActivity::class.java.name else null, intent.component?.className)
        }
    }
}
