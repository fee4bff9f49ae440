package com.melvavo.rdown

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import java.net.URL
import org.jetbrains.anko.async
import org.jetbrains.anko.uiThread

/**
 * Shows HTML with clickable links. A tap on a link gives the listener the link's URL; a tap elsewhere
 * on the text gives it null.
 */
class HtmlTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    interface OnLinkClickedListener {
        fun onClick(urlOrigin: String?)
    }

    private var listener: OnLinkClickedListener? = null
    private var html = ""
    private var imageGetter: RemoteImageGetter? = null
    // Set by the last touch-up, so the view's own click that follows a link tap is not reported again.
    private var upOnLink = false

    init {
        setOnClickListener {
            if (!upOnLink) listener?.onClick(null)
        }
    }

    fun setLinkClickedListener(listener: OnLinkClickedListener) {
        this.listener = listener
    }

    fun setHtmlFromString(html: String, imageGetter: RemoteImageGetter? = null) {
        this.html = html
        this.imageGetter = imageGetter
        imageGetter?.view = this
        render()
    }

    private fun render() {
        val text = SpannableStringBuilder(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, null))
        for (span in text.getSpans(0, text.length, URLSpan::class.java)) {
            text.setSpan(LinkSpan(span.url), text.getSpanStart(span), text.getSpanEnd(span), text.getSpanFlags(span))
            text.removeSpan(span)
        }
        // Html closes the last paragraph with blank lines.
        while (text.isNotEmpty() && Character.isWhitespace(text[text.length - 1])) text.delete(text.length - 1, text.length)
        setText(text)
        movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP && layout != null) {
            val line = layout.getLineForVertical(event.y.toInt() - totalPaddingTop + scrollY)
            val offset = layout.getOffsetForHorizontal(line, event.x - totalPaddingLeft + scrollX)
            upOnLink = (text as? Spanned)?.getSpans(offset, offset, ClickableSpan::class.java)?.isNotEmpty() == true
            // Focused first, or the first tap on selectable text would only take focus and not click.
            if (!isFocused) requestFocus()
        }
        return super.onTouchEvent(event)
    }

    private inner class LinkSpan(url: String) : URLSpan(url) {
        override fun onClick(widget: View) {
            listener?.onClick(url)
        }
    }

    /**
     * Loads each remote image off the UI thread, then shows the HTML again with the loaded images.
     */
    class RemoteImageGetter : Html.ImageGetter {
        var view: HtmlTextView? = null
        private val loaded = HashMap<String, Drawable>()

        override fun getDrawable(source: String): Drawable {
            loaded[source]?.let { return it }
            val target = view!!
            async {
                val bitmap = URL(source).openStream().use { BitmapFactory.decodeStream(it) }
                if (bitmap != null) {
                    val drawable = BitmapDrawable(target.resources, bitmap)
                    drawable.setBounds(0, 0, bitmap.width, bitmap.height)
                    uiThread {
                        loaded[source] = drawable
                        // Only while the view still shows the HTML this getter was given with.
                        if (target.imageGetter === this@RemoteImageGetter) target.render()
                    }
                }
            }
            return ColorDrawable()
        }
    }
}
