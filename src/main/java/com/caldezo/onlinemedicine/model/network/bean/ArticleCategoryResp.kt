/*
 * Maps an article category's JSON id and name onto nullable mutable properties.
 */
package com.caldezo.onlinemedicine.model.network.bean

import com.google.gson.annotations.SerializedName

data class ArticleCategoryResp constructor(
    @SerializedName("id")
    var id: Int?,
    @SerializedName("name")
    var name: String?
)
