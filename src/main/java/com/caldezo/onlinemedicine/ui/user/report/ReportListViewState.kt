/*
 * Immutable snapshot of the report list's loading flag, last error, next page and whether any
 * items exist.
 */
package com.caldezo.onlinemedicine.ui.user.report

data class ReportListViewState(
    val isLoading: Boolean = false,
    val error: Throwable? = null,
    val currentPage: Int = 1,
    val haveData: Boolean = false
)
