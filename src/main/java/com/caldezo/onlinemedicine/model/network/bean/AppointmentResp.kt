/*
 * Gson model for one page of appointments: a list of Data records plus paging fields. The outer
 * fields and each record's status and statusText are non-nullable in Kotlin, while the other
 * record fields are nullable.
 */
package com.caldezo.onlinemedicine.model.network.bean

import com.google.gson.annotations.SerializedName

data class AppointmentResp(
    @SerializedName("data")
    val `data`: List<Data>,
    @SerializedName("pageNum")
    val pageNum: String,
    @SerializedName("pageSize")
    val pageSize: Int,
    @SerializedName("total")
    val total: Int
) {
    data class Data(
        @SerializedName("birthdate")
        val birthDate: String?,
        @SerializedName("created")
        val created: String?,
        @SerializedName("department_name")
        val departmentName: String?,
        @SerializedName("doctor_id")
        val doctorId: Int?,
        @SerializedName("doctor_name")
        val doctorName: String?,
        @SerializedName("id")
        val id: Int?,
        @SerializedName("sick_age")
        val sickAge: Int?,
        @SerializedName("sick_name")
        val sickName: String?,
        @SerializedName("status")
        val status: String,
        @SerializedName("status_text")
        val statusText: String
    )
}
