/*
 * Checks the ad request URL and user agent that AdSearchCommand builds from BeaconSettings, the
 * display metrics and Build fields. Each check builds a fresh command for "cats" and calls
 * urlBuilder.buildUrl or getUserAgent directly, so no request reaches the server.
 */
package com.yahoo.mobile.client.share.search.commands

import android.net.Uri
import android.os.Build
import com.yahoo.mobile.client.share.search.SdkTest
import com.yahoo.mobile.client.share.search.data.SearchQuery
import com.yahoo.mobile.client.share.search.settings.BeaconSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdSearchCommandTest : SdkTest() {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A new command on each call, so every URL reflects the settings and error flag as they stand
     * at that moment.
     */
    private fun command() = AdSearchCommand(context, SearchQuery(SearchQuery.Builder("cats")))
    /**
     * Pairs the apiKey and adSpaceName parameters; either is null when the URL lacks it.
     */
    private fun Uri.keyAndSpace() = getQueryParameter("apiKey") to getQueryParameter("adSpaceName")

    @Test fun buildsTheAdUrlWithTheConfiguredKeyAndSpace() {
        BeaconSettings.setAdSpace("key1", "space1")
        val uri = command().urlBuilder.buildUrl(context, null)
        val screen = context.resources.displayMetrics
        assertEquals("key1" to "space1", uri.keyAndSpace())
        // The URL must carry platform "Android", a total of 1 ad, and the screen width and height
        // in pixels.
        assertEquals(listOf("Android", "1", "${screen.widthPixels}", "${screen.heightPixels}"),
                listOf("devicePlatform", "totalAds", "screenWidth", "screenHeight").map { uri.getQueryParameter(it) })
    }

    @Test fun fallsBackToTheDefaultsWithoutBothValuesOrAfterAnError() {
        // Taken with no ad space configured, which reset guarantees at the start of each test.
        val defaults = command().urlBuilder.buildUrl(context, null).keyAndSpace()
        assertEquals("Image SRP", defaults.second)
        // A key without a space still gives the defaults; only both together replace them.
        BeaconSettings.setAdSpace("key1", null)
        assertEquals(defaults, command().urlBuilder.buildUrl(context, null).keyAndSpace())
        BeaconSettings.setAdSpace("key1", "space1")
        assertNotEquals(defaults, command().urlBuilder.buildUrl(context, null).keyAndSpace())
        // onError flips the static error flag. From then on, even the configured key and space
        // yield the defaults again.
        command().onError(null)
        assertEquals(defaults, command().urlBuilder.buildUrl(context, null).keyAndSpace())
    }

    @Test fun userAgentNamesTheAppDeviceAndScreen() {
        val screen = context.resources.displayMetrics
        // Fields are separated by semicolons, the field after the model is empty, and the screen
        // size is written height first, then width.
        assertEquals("YMobile/1.0(${context.packageName}/1.0;Android/${Build.VERSION.RELEASE};${Build.DEVICE};" +
                "${Build.MANUFACTURER};${Build.MODEL};;${screen.heightPixels}x${screen.widthPixels}", command().getUserAgent(context))
    }
}
