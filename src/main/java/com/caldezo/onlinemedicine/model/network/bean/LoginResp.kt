package com.caldezo.onlinemedicine.model.network.bean

import com.google.gson.annotations.SerializedName

/**
 * The login token and the NIM (IM) account; Gson leaves a missing key null.
 */
data class LoginResp(
    @SerializedName("token")
    var token: String?,
    @SerializedName("im_accid")
    var imAccid: String?,
    @SerializedName("im_token")
    var imToken: String?
)
