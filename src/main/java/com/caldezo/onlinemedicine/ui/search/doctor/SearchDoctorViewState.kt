/*
 * Snapshot of the doctor search screen, emitted as copies with loading, error, page, results and
 * filter summary.
 */
package com.caldezo.onlinemedicine.ui.search.doctor

import com.caldezo.onlinemedicine.model.network.bean.DoctorFilterResp

data class SearchDoctorViewState(
    val isLoading: Boolean = false,
    val error: Throwable? = null,
    val currentPage: Int = 1,
    val newData: DoctorFilterResp? = null,
    val showFilterText: Boolean = false,
    val filterText: String? = null
)
