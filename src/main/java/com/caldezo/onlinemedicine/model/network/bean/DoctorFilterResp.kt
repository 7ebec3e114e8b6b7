package com.caldezo.onlinemedicine.model.network.bean

import com.google.gson.annotations.SerializedName

/**
 * One page of the doctor list; data is null, not empty, when its key is missing.
 */
data class DoctorFilterResp(
    @SerializedName("data")
    var `data`: List<Data>?
) {
    /**
     * isOnline 0 means offline; any other value is shown as online.
     */
    data class Data(
        @SerializedName("id")
        var id: Int?,
        @SerializedName("name")
        var name: String?,
        @SerializedName("avatar")
        var avatar: String?,
        @SerializedName("level_text")
        var levelText: String?,
        @SerializedName("department")
        var department: String?,
        @SerializedName("hospital")
        var hospital: String?,
        @SerializedName("is_online")
        var isOnline: Int?,
        @SerializedName("intro")
        var intro: String?
    )
}
