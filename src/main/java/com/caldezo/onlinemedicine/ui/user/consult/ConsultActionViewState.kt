/*
 * Result of a consult action: error, delete or status flags, or payment details, all null until
 * set.
 */
package com.caldezo.onlinemedicine.ui.user.consult

data class ConsultActionViewState(
    val error: Throwable? = null,
    val deleteSucceeded: Boolean? = null,
    val changeStatus: Boolean? = null,
    val payInfo: String? = null,
    val payType: Int? = null
)
