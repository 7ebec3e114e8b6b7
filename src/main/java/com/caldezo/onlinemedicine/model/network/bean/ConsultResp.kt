/*
 * Holds a paged JSON reply that Gson decodes. The pageNum and pageSize values sit beside a "data"
 * array, and each element of that array becomes one Data record.
 */
package com.caldezo.onlinemedicine.model.network.bean

import com.google.gson.annotations.SerializedName

data class ConsultResp(
    @SerializedName("data")
    var `data`: List<Data>?,
    @SerializedName("pageNum")
    var pageNum: Int?,
    @SerializedName("pageSize")
    var pageSize: Int?
) {
    /**
     * Data maps snake_case keys such as order_type, cases_id and im_accid through SerializedName.
     * Every property is nullable, so a key the server omits ends up as null in the record.
     */
    data class Data(
        @SerializedName("id")
        var id: Int?,
        @SerializedName("created")
        var created: String?,
        @SerializedName("order_type")
        var orderType: Int?,
        @SerializedName("cases_id")
        var casesId: Int?,
        @SerializedName("status")
        var status: Int?,
        @SerializedName("sick_age")
        var sickAge: String?,
        @SerializedName("sick_mobile")
        var sickMobile: String?,
        @SerializedName("doctor_name")
        var doctorName: String?,
        @SerializedName("doctor_mobile")
        var doctorMobile: String?,
        @SerializedName("im_accid")
        var imAccid: String?,
        @SerializedName("im_token")
        var imToken: String?,
        @SerializedName("department_name")
        var departmentName: String?,
        @SerializedName("cases_name")
        var casesName: String?
    )
}
