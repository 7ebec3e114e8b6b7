/*
 * Gson target for one report detail: a path, a picture title and an integer creation time.
 */
package com.caldezo.onlinemedicine.model.network.bean

import com.google.gson.annotations.SerializedName

data class ReportDetailResp(
        @SerializedName("path")
        var path: String?,
        @SerializedName("pic_title")
        var picTitle: String?,
        @SerializedName("create_time")
        var createTime: Int?
)
