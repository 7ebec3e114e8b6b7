/*
 * Immutable snapshot of the case list screen: loading flag, load error, whether rows arrived, and
 * pages loaded.
 */
package com.caldezo.onlinemedicine.ui.user.cases

/**
 * currentPage defaults to 1, so a fresh state already counts one page.
 */
data class CaseListViewState(
    /**
     * 是否在加载中
     */
    val loading: Boolean = false,

    /**
     * 加载异常信息
     */
    val error: Throwable? = null,

    /**
     * 是否加载到数据
     */
    val isListNotEmpty: Boolean = false,

    /**
     * 当前加载了几页数据
     */
    val currentPage: Int = 1
)
