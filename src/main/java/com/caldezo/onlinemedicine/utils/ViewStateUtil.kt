/*
 * Routes the outcome of a network request to the screen. Errors on the first page show an error
 * view in the state layout, errors on later pages become toasts, and success shows content. The
 * refresh-aware overload ends the pull-to-refresh and load-more indicators before delegating.
 */
package com.caldezo.onlinemedicine.utils

import com.mivabex.reimu.view.widget.StateLayout
import com.google.gson.JsonParseException
import com.caldezo.onlinemedicine.Constants
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.ext.toast
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.net.SocketTimeoutException
import retrofit2.HttpException

object ViewStateUtil {

    /**
     * 网络请求错误处理
     */
    fun showError(
        error: Throwable?,
        stateLayout: StateLayout?,
        refreshLayout: SmartRefreshLayout?,
        currentPage: Int? = null
    ): Boolean {
        // Indicators are stopped only when there is an error. A null error leaves them running and
        // returns false.
        if (error != null) {
            refreshLayout?.finishRefresh()
            refreshLayout?.finishLoadMore()
        }
        return showError(error, stateLayout, currentPage)
    }

    /**
     * 网络请求错误处理
     *
     * @param currentPage 加载的页码，不为1时直接弹Toast提示错误，不显示错误页面
     */
    fun showError(error: Throwable?, stateLayout: StateLayout?, currentPage: Int? = null): Boolean {
        // A null currentPage is treated like a later page, so the message is toasted and false is
        // returned.
        val showPage = currentPage != null && currentPage == Constants.Http.FIRST_PAGE_INDEX
        if (error != null) {
            // With no stateLayout there is no context, so network and JSON errors give a null
            // message.
            var strRes = if (error is HttpException) {
                stateLayout?.context?.getString(R.string.network_error)
            } else if (error is JsonParseException) {
                stateLayout?.context?.getString(R.string.json_error)
            } else if (error is SocketTimeoutException) {
                "连接超时"
            } else {
                error.message
            }
            if (showPage) {
                stateLayout?.showErrorView(strRes)
                return true
            } else {
                strRes.toast()
            }
        }
        return false
    }

    /**
     * 数据加载完成，显示内容页面，取消刷新，加载更多
     */
    fun showContent(stateLayout: StateLayout?, refreshLayout: SmartRefreshLayout?) {
        stateLayout?.showContentView()
        refreshLayout?.finishLoadMore()
        refreshLayout?.finishRefresh()
    }
}
