/*
 * Holds the JSON reply to an update check, with a status code, a message and a nested Data record.
 * Gson fills each property from the key named in its SerializedName annotation.
 */
package com.caldezo.onlinemedicine.model.network.bean

import com.google.gson.annotations.SerializedName

data class CheckUpdateResp(
    @SerializedName("code")
    var code: Int?,
    @SerializedName("data")
    var data: Data?,
    @SerializedName("msg")
    var msg: String?
) {
    /**
     * Data holds the "data" object, where snake_case keys such as version_number and is_force map
     * onto the camelCase properties.
     */
    data class Data(
        @SerializedName("id")
        var id: Int?,
        @SerializedName("version_number")
        var versionNumber: Int?,
        @SerializedName("is_force")
        var isForce: Int?,
        @SerializedName("upload_url")
        var uploadUrl: String?,
        @SerializedName("content")
        var content: String?,
        @SerializedName("version_name")
        var versionName: String?,
        @SerializedName("status")
        var status: Int?
    )
}
