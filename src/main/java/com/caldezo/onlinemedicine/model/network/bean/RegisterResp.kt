/*
 * Holds the token Gson reads from a register reply; an absent key leaves it null.
 */
package com.caldezo.onlinemedicine.model.network.bean

import com.google.gson.annotations.SerializedName

data class RegisterResp(
        @SerializedName("token")
        var token: String?
)
