package com.melvavo.reddit.Utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.melvavo.reddit.Main.MainIntentActivity

class URLhandler(val context: Context) {
    /**
     * Reddit links, and the scheme-less links found in reddit bodies, open in the app through
     * MainIntentActivity when their path is one it reads ("/r/...", "/u/...", "/user/..."); any
     * other link goes to ACTION_VIEW.
     */
    fun open(uri: Uri) {
        val host = uri.host
        val readable = listOf("/r/", "/u/", "/user/").any { uri.path?.startsWith(it) == true }
        if (readable && (uri.scheme == null || host == "reddit.com" || host?.endsWith(".reddit.com") == true)) {
            val intent = Intent(context, MainIntentActivity::class.java)
            intent.data = uri
            context.startActivity(intent)
        } else {
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }
}
