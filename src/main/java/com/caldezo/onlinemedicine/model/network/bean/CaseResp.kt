/*
 * Gson maps a paged case-list JSON response onto these classes: page numbers plus a list of case
 * records holding patient, symptom and department details.
 */
package com.caldezo.onlinemedicine.model.network.bean

import com.google.gson.annotations.SerializedName

/**
 * Nullable properties let any key the server omits become null instead of failing the parse.
 */
data class CaseResp(@SerializedName("data")
                    var `data`: List<Data>?, @SerializedName("pageNum")
                    var pageNum: Int?, @SerializedName("pageSize")
                    var pageSize: Int?) {
    /**
     * The defaults on type_id_text, describe and describe_text apply only when Kotlin code calls
     * this constructor; with several parameters lacking defaults there is no no-argument
     * constructor, so Gson creates instances without it and omitted keys stay null.
     */
    data class Data(@SerializedName("id")
                    var id: Int?,
                    @SerializedName("type_id_text")
                    var type_id_text: String? = "",
                    @SerializedName("case_number")
                    var case_number: String?,
                    @SerializedName("name")
                    var name: String?,
                    @SerializedName("describe")
                    var describe: String? = "无",
                    @SerializedName("describe_text")
                    var describe_text: String? = "无",
                    @SerializedName("created")
                    var created: String?,
                    @SerializedName("modified")
                    var modified: String?,
                    @SerializedName("symptom")
                    var symptom: String?,
                    @SerializedName("mobile")
                    var mobile: String?,
                    @SerializedName("allergy")
                    var allergy: String?,
                    @SerializedName("age")
                    var age: String?,
                    @SerializedName("department_name")
                    var departmentName: String?)
}
