/*
 * Turns markdown into HTML with CommonMark: the text is parsed into a node tree, then rendered.
 */
package com.melvavo.rdown

import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer

object Rdown {
    private val parser = Parser.builder().build()
    private val renderer = HtmlRenderer.builder().build()

    fun process(markdown: String): String {
        return renderer.render(parser.parse(markdown))
    }
}
