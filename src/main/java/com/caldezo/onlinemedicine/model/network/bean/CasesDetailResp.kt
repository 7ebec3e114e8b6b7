/*
 * Holds one case record as decoded from JSON by Gson, with each constructor property bound to its
 * JSON key through @SerializedName. Many snake_case keys map onto camelCase properties, while a
 * few, such as type_id, province_id and is_report_exist, keep the key's spelling as the Kotlin
 * name. Every property is nullable and mutable, so a partial or absent JSON field produces null
 * rather than a parse failure, and callers can edit the record after it is decoded.
 */
package com.caldezo.onlinemedicine.model.network.bean

import com.google.gson.annotations.SerializedName

/**
 * Several flags arrive twice: oxygen, premature and poor as Int codes, plus the matching *_text
 * strings, and litter_index and pregnancy have *_text companions as well. Code that displays them
 * can use the text form without mapping the codes itself. Because not every parameter has a
 * default, Kotlin generates no no-arg constructor, so Gson allocates the object without running
 * one. When the data comes from Gson, the "" and false defaults therefore never apply, and a
 * missing key leaves its property null. The defaults take effect only when the class is
 * constructed from Kotlin code.
 */
data class CasesDetailResp(
    @SerializedName("id") var id: Int?,
    @SerializedName("identity_type") var identity_type: String?,
    @SerializedName("type_id") var type_id: String?,
    @SerializedName("name") var name: String?,
    @SerializedName("id_card") var idCard: String?,
    @SerializedName("gender") var gender: Int?,
    @SerializedName("birthdate") var birthdate: String?,
    @SerializedName("disease_code") var diseaseCode: String? = "",
    @SerializedName("disease_title") var diseaseTitle: String? = "",
    @SerializedName("age") var age: String?,
    @SerializedName("mobile") var mobile: String?,
    @SerializedName("ga") var ga: String?,
    @SerializedName("correct_ga") var correctGa: String?,
    @SerializedName("birth_weight") var birthWeight: String?,
    @SerializedName("department_id") var departmentId: String?,
    @SerializedName("hospital_name") var hospitalName: String?,
    @SerializedName("department") var department: String?,
    @SerializedName("hospital_num") var hospitalNum: String?,
    @SerializedName("mather_name") var matherName: String?,
    @SerializedName("litter_index") var litterIndex: String?,
    @SerializedName("pregnancy") var pregnancy: String?,
    @SerializedName("oxygen") var oxygen: Int?,
    @SerializedName("premature") var premature: Int?,
    @SerializedName("poor") var poor: Int?,
    @SerializedName("first_visit_date") var firstVisitDate: String?,
    @SerializedName("doctor") var doctor: String?,
    @SerializedName("diagnosis") var diagnosis: String?,
    @SerializedName("symptom") var symptom: List<String>?,
    @SerializedName("describe") var describe: String?,
    @SerializedName("allergy") var allergy: String?,
    @SerializedName("sick_id") var sickId: Int?,
    @SerializedName("date") var date: String?,
    @SerializedName("operator") var operator: String?,
    @SerializedName("lastvisitdate") var lastvisitdate: String?,
    @SerializedName("created") var created: String?,
    @SerializedName("modified") var modified: String?,
    @SerializedName("identity_card") var identityCard: String?,
    @SerializedName("native_place") var nativePlace: String?,
    @SerializedName("birth_hospital_name") var birthHospitalName: String?,
    @SerializedName("eye_describe") var eyeDescribe: String?,
    @SerializedName("case_number") var caseNumber: String?,
    @SerializedName("remark") var remark: String?,
    @SerializedName("department_name") var departmentName: String?,
    @SerializedName("litter_index_text") var litterIndexText: String?,
    @SerializedName("pregnancy_text") var pregnancyText: String?,
    @SerializedName("oxygen_text") var oxygenText: String?,
    @SerializedName("premature_text") var prematureText: String?,
    @SerializedName("poor_text") var poorText: String?,
    @SerializedName("province_id") var province_id: String?,
    @SerializedName("city_id") var city_id: String?,
    @SerializedName("area_id") var area_id: String?,
    @SerializedName("hospital_id") var hospital_id: String?,
    @SerializedName("is_report_exist") var is_report_exist: Boolean? = false
)
