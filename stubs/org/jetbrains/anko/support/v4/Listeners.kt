// Stand-in for Anko's support-v4 listener helpers (not served).
package org.jetbrains.anko.support.v4

import android.support.v4.widget.SwipeRefreshLayout

fun SwipeRefreshLayout.onRefresh(l: () -> Unit) = setOnRefreshListener(l)
