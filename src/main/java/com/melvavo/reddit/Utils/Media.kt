/*
 * Tells whether a link submission's URL host ends with the given domain, so i.imgur.com matches
 * imgur.com; self posts never match.
 */
package com.melvavo.reddit.Utils

import android.net.Uri
import net.dean.jraw.models.Submission

class Media {
    fun canHandle(submission: Submission, domain: String): Boolean {
        if (!submission.isSelfPost) {
            val url = Uri.parse(submission.url)
            return url.host.endsWith(domain)
        }
        return false
    }
}
