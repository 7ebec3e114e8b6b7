/*
 * Gson model of an upload result, holding a domain URL and a url.
 */
package com.caldezo.onlinemedicine.model.network.bean

import com.google.gson.annotations.SerializedName

data class UploadResp(
    @SerializedName("domain_url")
    var domainUrl:String?,
    @SerializedName("url")
    var url: String?
)
