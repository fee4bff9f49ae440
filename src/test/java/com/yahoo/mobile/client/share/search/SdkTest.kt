/*
 * Each test gets its own loopback HTTP server, and its address goes into the
 * ServerSettings.SERVER_PROPERTY system property before the test body runs. JUnit calls
 * startServer before each test and reset after it. In between, a test drives SDK code, calls
 * waitFor to pump the Robolectric main looper until its callback has fired, then reads requests or
 * paths() to check what was sent. The handler runs on the server's threads while assertions run on
 * the test thread, so both touch the request list.
 */
package com.yahoo.mobile.client.share.search

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import com.yahoo.mobile.client.share.search.commands.AdSearchCommand
import com.yahoo.mobile.client.share.search.settings.BeaconSettings
import com.yahoo.mobile.client.share.search.settings.SearchFeatureSettings
import com.yahoo.mobile.client.share.search.settings.ServerSettings
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf

/** Shared by the search SDK's tests: a loopback search server that records each request, waits, and resets the SDK's static settings. */
abstract class SdkTest {
    /**
     * Fields: query is "" when the URI has none, type is the Content-Type header or null, and body
     * is the whole request body read as UTF-8 (empty for a bodiless GET).
     */
    class Request(val method: String, val path: String, val query: String, val type: String?, val body: String)

    /**
     * Handler threads append while the test thread reads. A copy-on-write list lets a test iterate
     * it without seeing a half-finished append.
     */
    val requests = CopyOnWriteArrayList<Request>()
    /**
     * Set by startServer and read by the /share reply. Because it is lateinit, reading it before
     * startServer runs throws.
     */
    lateinit var url: String
    /**
     * Port 0 lets the system pick a free port, read back in startServer. A backlog of 0 asks for
     * the system default.
     */
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The reply to a path: a 1x1 PNG for "/img...", {"url":...} for "/share", else two query results. */
    @Before fun startServer() {
        // The root context matches every path, so every request is recorded, whatever its path.
        http.createContext("/") { ex ->
            val path = ex.requestURI.path
            // The request is recorded before the reply is written. A client that has its answer
            // therefore always finds its request already in the list.
            requests += Request(ex.requestMethod, path, ex.requestURI.query ?: "", ex.requestHeaders.getFirst("Content-Type"),
                    ex.requestBody.readBytes().toString(Charsets.UTF_8))
            val reply = when {
                // A prefix match, so "/img/1.png", "/img/ad.png" and so on all get the decoded PNG
                // constant.
                path.startsWith("/img") -> Base64.getDecoder().decode(PNG)
                path == "/share" -> "{\"url\":\"$url/s/1\"}".toByteArray()
                else -> "{\"results\":[{\"title\":\"one\"},{\"title\":\"two\"}]}".toByteArray()
            }
            // Every path answers 200 with an exact length, so no request fails at the HTTP level.
            // Errors in tests must come from elsewhere.
            ex.sendResponseHeaders(200, reply.size.toLong())
            ex.responseBody.use { it.write(reply) }
        }
        http.start()
        url = "http://127.0.0.1:${http.address.port}"
        System.setProperty(ServerSettings.SERVER_PROPERTY, url)
        // Runs whatever is already queued on the main looper, so a test starts with nothing
        // pending from setup.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After fun reset() {
        // A delay of 0 stops the server without waiting for open exchanges.
        http.stop(0)
        System.clearProperty(ServerSettings.SERVER_PROPERTY)
        // The SDK settings are static and outlive a test. Each one is put back to the value the
        // tests treat as the default: no ad space or share key, suggestions on, empty-query
        // suggestions off, trending on, alternate image search off.
        BeaconSettings.setAdSpace(null, null)
        BeaconSettings.setShareSearchApiKey(null)
        BeaconSettings.setBeaconId("")
        BeaconSettings.setSuggestionEnabled(true)
        BeaconSettings.setEmptyQuerySuggestionEnabled(false)
        BeaconSettings.setTrendingEnabled(true)
        SearchFeatureSettings.setAlternateImageSearchEnabled(false)
        ServerSettings.getInstance().trendingSearchUrlTemplate = "{server}/trending"
        // Clears AdSearchCommand's private static errorOccurred flag through reflection.
        // AdSearchCommandTest shows that once onError has run, ad URLs use the default key and
        // space; without this line, that would leak into later tests.
        AdSearchCommand::class.java.getDeclaredField("errorOccurred").apply { isAccessible = true }.set(null, false)
    }

    /** Lets the main looper and background work run until [done] holds. */
    fun waitFor(what: String, done: () -> Boolean) {
        // A 10 second deadline, checked only after each poll.
        val end = System.currentTimeMillis() + 10000
        while (true) {
            // Idling before each check lets callbacks posted from background threads run on the
            // main looper, where handlers record their answers.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // check throws IllegalStateException naming what was awaited, which fails the test.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // Sleeps between polls so server and worker threads can make progress.
            Thread.sleep(20)
        }
    }

    /**
     * Paths in the order the server received them.
     */
    fun paths() = requests.map { it.path }

    companion object {
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="
    }
}
