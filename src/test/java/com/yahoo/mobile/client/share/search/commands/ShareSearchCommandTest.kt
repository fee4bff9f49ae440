/*
 * Runs ShareSearchCommand against the loopback server, checking the request it sends and how the
 * reply is parsed. The test is itself the SearchTaskCallback, storing each completed data or error
 * in answers in arrival order. share starts one command, waits until answers grows, and returns
 * the last recorded request. The tests cover the JSON body written when both an app id and a share
 * key exist, the tag rules, and the plain GET sent when either is missing.
 */
package com.yahoo.mobile.client.share.search.commands

import com.yahoo.mobile.client.share.search.SdkTest
import com.yahoo.mobile.client.share.search.SearchError
import com.yahoo.mobile.client.share.search.data.SearchQuery
import com.yahoo.mobile.client.share.search.data.SearchResponseData
import com.yahoo.mobile.client.share.search.settings.BeaconSettings
import com.yahoo.mobile.client.share.search.settings.SearchSDKSettings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ShareSearchCommandTest : SdkTest(), SearchCommand.SearchTaskCallback {
    private val answers = mutableListOf<Any?>()
    override fun onTaskCompleted(command: SearchCommand, data: SearchResponseData?) { answers += data }
    override fun onTaskError(command: SearchCommand, error: SearchError) { answers += error }

    private fun share(position: Int, name: String?): Request {
        // The size is taken before starting, so the wait ends only on this command's own answer.
        val before = answers.size
        ShareSearchCommand(RuntimeEnvironment.getApplication(), SearchQuery(SearchQuery.Builder("cats")), this, position,
                "https://pics.test/a/b", name).executeCommand()
        waitFor("the reply") { answers.size > before }
        // Safe to take the last request because each share waits for its answer before returning,
        // and the server records a request before replying.
        return requests.last()
    }

    @Test fun postsTheJsonBodyAndParsesTheSharedUrl() {
        BeaconSettings.setShareSearchApiKey("key1")
        val request = share(3, "reddit")
        assertEquals(listOf("POST", "/share", "application/json"), listOf(request.method, request.path, request.type))
        // Exact key order: app_id, name (the query text), override_default_url, tags, api_key.
        assertEquals("{\"app_id\":\"${SearchSDKSettings.getAppId()}\",\"name\":\"cats\",\"override_default_url\":\"https://pics.test/a/b\"," +
                "\"tags\":[\"pos_3\",\"hp_reddit\"],\"api_key\":\"key1\"}", request.body)
        // The url from the "/share" reply becomes the single item of the response data.
        assertEquals(listOf("$url/s/1"), (answers.single() as SearchResponseData).items)
    }

    @Test fun writesOnlyTheTagsGivenAndCutsTheAppTagAt20() {
        BeaconSettings.setShareSearchApiKey("key1")
        // Position -1 and a null name leave out the tags key altogether.
        assertEquals(false, share(-1, null).body.contains("tags"))
        // The whole tag is cut to 20 characters: "hp_" is 3, so 17 of the 26 letters survive,
        // ending at "q".
        assertEquals(true, share(-1, "abcdefghijklmnopqrstuvwxyz").body.contains("\"tags\":[\"hp_abcdefghijklmnopq\"]"))
    }

    @Test fun sendsNoBodyWithoutBothAppIdAndKey() {
        // reset leaves no share key, so the command falls back to a GET with an empty body.
        assertEquals("GET" to "", share(3, "reddit").let { it.method to it.body })
        BeaconSettings.setShareSearchApiKey("key1")
        // The settings are re-initialised from Builder(null). The GET that follows shows the body
        // is still left out, even with the key now set.
        SearchSDKSettings.initializeSearchSDKSettings(SearchSDKSettings.Builder(null))
        assertEquals("GET" to "", share(3, "reddit").let { it.method to it.body })
    }
}
