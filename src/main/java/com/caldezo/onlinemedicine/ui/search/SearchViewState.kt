/*
 * Holds the loading flag, error, page and last result for a search screen's view.
 */
package com.caldezo.onlinemedicine.ui.search

import com.caldezo.onlinemedicine.model.network.bean.SearchResultResp

data class SearchViewState(
    val isLoading: Boolean = false,
    val error: Throwable? = null,
    val currentPage: Int = 1,
    val newData: SearchResultResp? = null
)
