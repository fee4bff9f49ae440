// Stand-in for Anko's small context and view helpers (not served).
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.support.v4.app.Fragment
import android.util.DisplayMetrics
import android.view.View
import android.widget.Toast

fun Context.toast(text: CharSequence) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

fun Context.longToast(text: CharSequence) = Toast.makeText(this, text, Toast.LENGTH_LONG).show()

fun Fragment.toast(text: CharSequence) = activity!!.toast(text)

fun <T : View> Activity.find(id: Int): T = findViewById<T>(id)!!

val Context.displayMetrics: DisplayMetrics
    get() = resources.displayMetrics

@JvmName("setPaddingAll")
fun View.setPadding(all: Int) = setPadding(all, all, all, all)

/**
 * The getter returns the left padding here, while Anko's padding property has no usable getter and
 * throws.
 */
var View.padding: Int
    get() = paddingLeft
    set(value) = setPadding(value)
