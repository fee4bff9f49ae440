/*
 * Builds YQL URLs that select a page's head meta tags, either twitter: names or og: properties. It
 * fetches them as JSON with Ion and caches each response in an app-private file whose name is the
 * Base64 of a key. getTwitter, getOG and OGQuery each try getFile first. On a miss, the fetched
 * object is stored with saveFile before the caller's callback runs, so a later call for the same
 * key is answered from disk. deleteFile maps a key to its file name in the same way.
 */
package com.melvavo.reddit.Utils

import android.content.Context
import android.net.Uri
import android.util.Base64
import com.melvavo.reddit.App
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.UnsupportedEncodingException

object YQL {
    fun getQuery(q: String): String {
        // The whole statement is percent-encoded so that its quotes, spaces and slashes reach the
        // service intact.
        return "https://query.yahooapis.com/v1/public/yql?format=json&q=" + Uri.encode(q)
    }

    fun getTwitterQuery(url: String): String {
        // The url is placed inside single quotes exactly as given.
        val q = "select * from html where url='" + url +
                "' and xpath='//head/meta[starts-with(@name, \"twitter:\")]'"
        return getQuery(q)
    }

    fun getTwitter(context: Context, url: String, callback: (String, JsonObject?) ->Unit) {
        // Cached responses are keyed by the URL with a "twitter:" prefix, apart from the Open Graph
        // ones. On a hit the callback runs synchronously, before this method returns, with an empty
        // error string.
        val json = getFile("twitter:" + url)
        if (json != null) {
            val parser = JsonParser()
            val element = parser.parse(json)
            val o = element as JsonObject
            callback("", o)
        } else {
            val q = getTwitterQuery(url)
            Ion.with(context)
                    .load(q)
                    .asJsonObject()
                    .setCallback(FutureCallback { e, result ->
                        if (result != null) {
                            // The result is cached whenever it is non-null, even if an exception
                            // was also reported.
                            saveFile("twitter:" + url, result.toString())
                        }
                        if (e != null) {
                            // On failure the callback gets the exception message, and the result
                            // may be null.
                            callback(e.message.toString(), result)
                        } else {
                            callback("", result)
                        }
                    })
        }
    }

    fun getOGQuery(url: String): String {
        val q = "select * from html where url='" + url + "' and xpath='//head/meta[starts-with(@property, \"og:\")]'"
        return getQuery(q)
    }

    fun getOG(context: Context, url: String, callback: (String, JsonObject?) ->Unit) {
        // The key is the bare URL, so getOG and OGQuery read and write the same cache entries.
        val json = getFile(url)
        if (json != null) {
            val parser = JsonParser()
            val element = parser.parse(json)
            val o = element as JsonObject
            callback("", o)
        } else {
            val q = getOGQuery(url)
            Ion.with(context)
                    .load(q)
                    .asJsonObject()
                    .setCallback(FutureCallback { e, result ->
                        if (result != null) {
                            saveFile(url, result.toString())
                        }
                        if (e != null) {
                            callback(e.message.toString(), result)
                        } else {
                            callback("", result)
                        }
                    })
        }
    }


    /**
     * Works like getOG but reports through a FutureCallback. A cache hit passes a null exception.
     */
    fun OGQuery(context: Context, url: String, callback: FutureCallback<JsonObject>) {
        val json = getFile(url)
        if (json != null) {
            val parser = JsonParser()
            val element = parser.parse(json)
            val o = element as JsonObject
            callback.onCompleted(null, o)
        } else {
            val q = getOGQuery(url)
            Ion.with(context)
                    .load(q)
                    .asJsonObject()
                    .setCallback(FutureCallback { e, result ->
                        if (result != null) {
                            saveFile(url, result.toString())
                        }
                        callback.onCompleted(e, result)
                    })
        }
    }

    fun saveFile(name: String, data: String) {
        val filename = Base64(name)
        try {
            // MODE_PRIVATE replaces any existing file of that name. Any exception is swallowed, so
            // a failed write just leaves that response uncached.
            val fOut = App.context.openFileOutput(filename, Context.MODE_PRIVATE)
            val osw = OutputStreamWriter(fOut)
            osw.write(data)
            osw.flush()
            osw.close()
        } catch (e: Exception) {
        }
    }

    // Base64 of the name with "/" swapped for "_" so it can be used as a file name
    fun Base64(s: String): String? {
        try {
            val utf8 = charset("UTF-8")
            val data = s.toByteArray(utf8)
            // "/" is the only Base64 character that acts as a path separator, so replacing it lets
            // the encoded string be used as a file name.
            return Base64.encodeToString(data, Base64.DEFAULT).replace("/", "_")
        } catch (e: UnsupportedEncodingException) {
            return null
        }

    }

    fun deleteFile(filename: String) {
        val base64 = Base64(filename)
        App.context.deleteFile(base64)
    }

    fun getFile(name: String): String? {
        val filename = Base64(name)
        var EachLine: String? = ""
        val datax = StringBuffer("")
        try {
            // A missing file throws FileNotFoundException, an IOException, so the method falls
            // through to return null. Callers treat that as a cache miss.
            val fIn = App.context.openFileInput(filename)
            val isr = InputStreamReader(fIn)
            val buffreader = BufferedReader(isr)
            // readLine drops line breaks, so the joined text contains no newlines. This keeps
            // single-line JSON unchanged.
            EachLine = buffreader.readLine()
            while (EachLine != null) {
                datax.append(EachLine)
                EachLine = buffreader.readLine()
            }
            isr.close()
            return datax.toString()

        } catch (e: IOException) {
        }

        return null
    }
}
