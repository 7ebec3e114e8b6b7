/*
 * Immutable snapshot of one hot-doctor fetch result, posted as a single LiveData value.
 */
package com.caldezo.onlinemedicine.ui.main.fragment.home

import com.caldezo.onlinemedicine.model.network.bean.DoctorFilterResp

data class HomeViewState(
    val isLoading: Boolean = false,
    val error: Throwable? = null,
    val newData: List<DoctorFilterResp.Data>? = null
)
