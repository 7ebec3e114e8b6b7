/*
 * Immutable holder for the picker's loading flag and optional error.
 */
package com.caldezo.onlinemedicine.ui.picker.fragment.hospital

internal data class HospitalViewState(
    val isLoading: Boolean = false,
    val error: Throwable? = null
)
