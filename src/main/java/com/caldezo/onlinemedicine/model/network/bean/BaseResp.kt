/*
 * Generic envelope pairing a status code and msg with a payload of type T; out makes it covariant.
 */
package com.caldezo.onlinemedicine.model.network.bean

import com.google.gson.annotations.SerializedName

data class BaseResp<out T>(
        @SerializedName("code")
        val code: Int,
        @SerializedName("data")
        val data: T,
        @SerializedName("msg")
        val msg: String?
)
