/*
 * State for a consult list: loading flag (false by default), error, payment state and newly
 * received ConsultResp data.
 */
package com.caldezo.onlinemedicine.ui.user.consult

import com.caldezo.onlinemedicine.model.network.bean.ConsultResp

data class ConsultListViewState(
    val isLoading: Boolean = false,
    val error: Throwable? = null,
    val payState: Int? = null,
    val newData: ConsultResp? = null
)
