/*
 * Holds one region parsed by Gson; the JSON key "name" fills title, and missing keys stay null.
 */
package com.caldezo.onlinemedicine.model.network.bean

import com.google.gson.annotations.SerializedName

data class RegionResp(
        @SerializedName("id")
        var id: Int?,
        @SerializedName("name")
        var title: String?,
        @SerializedName("first_letter")
        var firstLetter: String?
)
