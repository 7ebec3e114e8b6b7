/*
 * Holds one snapshot of the order screen: the error, order, free flag and payment.
 */
package com.caldezo.onlinemedicine.ui.consult.order

data class ConsultOrderViewState(
    val error: Throwable? = null,
    val orderId:Int?=null,
    val isFree:Boolean = false,
    val payInfo: String?=null, val payType:Int?=null
)
