package com.caldezo.onlinemedicine.model.network.bean

import com.google.gson.annotations.SerializedName

/**
 * A hospital, or a department when it comes from department/index.
 */
data class HospitalResp(
    @SerializedName("id")
    var id: Int?,
    @SerializedName("name")
    var name: String?
)
