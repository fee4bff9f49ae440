/*
 * Drives the text-selection action mode of one TextView, adding a Search item with id 14 and
 * removing Select All. Search hands the selected text to the callback, while copy puts it on the
 * clipboard, and both close the mode. Creating the mode also sets the shared
 * SubmissionsCard.ignoreTapUp flag to true.
 */
package com.melvavo.reddit.Utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import com.melvavo.reddit.App
import com.melvavo.reddit.Submissions.SubmissionsCard
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import com.mikepenz.iconics.IconicsDrawable

open class ActionModeCallback(var context: Context, var source: TextView, var callback: (query: String) -> Unit) :
    ActionMode.Callback {
    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        // Without focus the whole text is used. With focus the bounds are ordered and clamped, so
        // a backward selection from 8 to 3 yields subSequence(3, 8), and -1 bounds yield an empty
        // string.
        var min = 0
        var max = source.text.length
        if (source.isFocused) {
            val selStart = source.selectionStart
            val selEnd = source.selectionEnd
            min = Math.max(0, Math.min(selStart, selEnd))
            max = Math.max(0, Math.max(selStart, selEnd))
        }
        val selectedText = source.text.subSequence(min, max)
        when (item.itemId) {
            14 -> {
                callback(selectedText.toString())
                mode.finish()
            }
            android.R.id.copy, android.R.id.selectAll -> {
                val clipboard = App.context.getSystemService(Context.CLIPBOARD_SERVICE)
                        as ClipboardManager
                // The selected text serves as both the clip's label and its content.
                val clip = ClipData.newPlainText(selectedText.toString(), selectedText.toString())
                clipboard.primaryClip = clip
                mode.finish()
            }
            else -> Log.e("context", "" + item.itemId)
        }
        // Every item is reported as handled, including unknown ids that are only logged.
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode) {}

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        // Id 14 must match the Search branch in onActionItemClicked.
        menu.add(0, 14, 0, "Search")
            .setIcon(
                IconicsDrawable(context, CommunityMaterial.Icon.cmd_file_find)
                    .color(Color.WHITE)
                    .sizeDp(24)
            )
        menu.removeItem(android.R.id.selectAll)
        SubmissionsCard.ignoreTapUp = true
        return true
    }
}
