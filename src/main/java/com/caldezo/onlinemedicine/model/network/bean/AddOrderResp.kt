/*
 * Gson model pairing a nullable order id with an isFree flag defaulting to false.
 */
package com.caldezo.onlinemedicine.model.network.bean

import com.google.gson.annotations.SerializedName

data class AddOrderResp constructor(
    @SerializedName("order_id")
    var orderId: String? ,
    @SerializedName("isFree")
    var isFree: Boolean = false
)
