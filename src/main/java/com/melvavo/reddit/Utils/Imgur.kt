/*
 * Derives an id from a URL's path by keeping what comes before the first dot, and appends it to an
 * imgur.com base to form the canonical link.
 */
package com.melvavo.reddit.Utils

import android.net.Uri

object Imgur {
    fun getId(url: String): String {
        var id = Uri.parse(url).path
        if (id.contains(".")) {
            id = id.split("\\.".toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()[0]
        }
        return id
    }

    fun getCanonicalURL(url: String): String {
        val id: String
        val path = Uri.parse(url).path
        id = if (path.contains(".")) {
            path.split("\\.".toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()[0]
        } else {
            path
        }
        return "http://imgur.com/$id"
    }
}
