/*
 * Immutable snapshot of the appointment list screen: loading, error, which state filter, fetched
 * data, refresh request.
 */
package com.caldezo.onlinemedicine.ui.user.appointment

import com.caldezo.onlinemedicine.model.network.bean.AppointmentResp

data class AppointmentViewState(
    val isLoading: Boolean = false,
    val error: Throwable? = null,
    val appointmentState: Int? = null,
    val newData: AppointmentResp? = null,
    val needRefresh: Boolean = false
)
