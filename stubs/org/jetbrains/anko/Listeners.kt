// Stand-in for Anko's view listener helpers (not served).
package org.jetbrains.anko

import android.view.MotionEvent
import android.view.View

fun View.onClick(l: (View?) -> Unit) = setOnClickListener(l)

fun View.onLongClick(l: (View?) -> Boolean) = setOnLongClickListener(l)

fun View.onTouch(l: (View, MotionEvent) -> Boolean) = setOnTouchListener(l)
