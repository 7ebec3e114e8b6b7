/*
 * Maps JSON title, image and link fields onto nullable properties through Gson SerializedName
 * keys.
 */
package com.caldezo.onlinemedicine.model.network.bean

import com.google.gson.annotations.SerializedName

data class AdResp constructor(
    @SerializedName("title")
    var title: String?,
    @SerializedName("image")
    var image: String?,
    @SerializedName("link")
    var link: String?
)
