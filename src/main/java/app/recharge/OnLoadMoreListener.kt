/*
 * Callback the recharge list fires when scrolling nears its end.
 */
package app.recharge

interface OnLoadMoreListener {
    fun onLoadMore()
}
