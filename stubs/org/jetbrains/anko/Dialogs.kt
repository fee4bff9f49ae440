// Stand-in for Anko's alert dialog builder (not served).
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

class AlertDialogBuilder(ctx: Context, message: CharSequence) {
    private val builder = AlertDialog.Builder(ctx).setMessage(message)

    fun positiveButton(text: CharSequence, callback: DialogInterface.() -> Unit) {
        builder.setPositiveButton(text) { dialog, _ -> dialog.callback() }
    }

    fun negativeButton(text: CharSequence, callback: DialogInterface.() -> Unit) {
        builder.setNegativeButton(text) { dialog, _ -> dialog.callback() }
    }

    fun show(): AlertDialog = builder.show()
}

/**
 * This alert takes no title parameter, unlike Anko's alert, which accepts an optional title.
 */
fun Context.alert(message: CharSequence, init: AlertDialogBuilder.() -> Unit = {}): AlertDialogBuilder =
    AlertDialogBuilder(this, message).apply(init)
