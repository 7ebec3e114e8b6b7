package com.caldezo.onlinemedicine.model.network.bean

import com.google.gson.annotations.SerializedName

/**
 * As in RegionResp, the JSON key "name" fills title.
 */
data class HotRegionResp(
    @SerializedName("id")
    var id: Int?,
    @SerializedName("name")
    var title: String?
)
