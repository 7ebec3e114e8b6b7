package com.caldezo.onlinemedicine.model.network.bean

import com.google.gson.annotations.SerializedName

/**
 * The city found for a latitude and longitude; both fields are null when none is found.
 */
data class RegionFromLatResp(
    @SerializedName("now_city")
    var nowCity: String?,
    @SerializedName("now_city_id")
    var nowCityId: Int?
)
