package com.melvavo.reddit.Utils

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

abstract class EndlessRecyclerOnScrollListener(val layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {
    private var currentPage = 1
    private var previousTotal = 0
    // True from a load request until the item count changes, so one end of list asks only once.
    private var loading = true

    abstract fun onLoadMore(current_page: Int)

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val total = layoutManager.itemCount
        if (total != previousTotal) {
            previousTotal = total
            loading = false
        }
        // Loads when the last visible row is within 5 rows of the end.
        if (!loading && layoutManager.findLastVisibleItemPosition() + 5 >= total) {
            loading = true
            currentPage++
            onLoadMore(currentPage)
        }
    }

    /**
     * Starts paging over, as for a new listing.
     */
    fun reset() {
        currentPage = 1
        previousTotal = 0
        loading = true
    }
}
