/*
 * Holds one consultation's detail record as parsed from JSON. It carries patient identity and
 * birth data, hospital and doctor, diagnosis and symptoms, and the linked order with its amount
 * and status. It has no logic of its own: Gson fills it by reflection and callers read the
 * properties. Each property is tied to its snake_case JSON key through @SerializedName. Renaming a
 * Kotlin property therefore leaves parsing unchanged, while editing an annotation string breaks
 * the match.
 */
package com.caldezo.onlinemedicine.model.network.bean

import com.google.gson.annotations.SerializedName

/**
 * Only diagnosis has a default, so there is no no-argument constructor, and Gson then creates the
 * object without running the constructor. As a result, the empty-string default for diagnosis is
 * not applied, and a key missing from the JSON leaves even a non-null String or List property null
 * at runtime. Properties typed Any get Gson's generic mapping: a JSON number such as area_id 5
 * arrives as the Double 5.0, a string as String, and an object as a map. A non-numeric value in an
 * Int field such as status makes Gson throw.
 */
data class ConsultDetailResp(
    @SerializedName("age")
    val age: String,
    @SerializedName("allergy")
    val allergy: String,
    @SerializedName("area_id")
    val areaId: Any,
    @SerializedName("birth_hospital_name")
    val birthHospitalName: String,
    @SerializedName("birth_weight")
    val birthWeight: Any,
    @SerializedName("birthdate")
    val birthdate: String,
    @SerializedName("case_number")
    val caseNumber: String,
    @SerializedName("city_id")
    val cityId: Any,
    @SerializedName("correct_ga")
    val correctGa: String,
    @SerializedName("created")
    val created: String,
    @SerializedName("date")
    val date: String,
    @SerializedName("department")
    val department: String,
    @SerializedName("department_id")
    val departmentId: String,
    @SerializedName("describe")
    val describe: String,
    @SerializedName("diagnosis")
    val diagnosis: String? = "",
    @SerializedName("disease_code")
    val diseaseCode: String,
    @SerializedName("disease_title")
    val diseaseTitle: String,
    @SerializedName("doctor")
    val doctor: String,
    @SerializedName("doctor_name")
    val doctorName: String,
    @SerializedName("eye_describe")
    val eyeDescribe: String,
    @SerializedName("first_visit_date")
    val firstVisitDate: String,
    @SerializedName("ga")
    val ga: Any,
    @SerializedName("gender")
    val gender: Int,
    @SerializedName("goods_info")
    val goodsInfo: String,
    @SerializedName("hospital_id")
    val hospitalId: Any,
    @SerializedName("hospital_name")
    val hospitalName: String,
    @SerializedName("hospital_num")
    val hospitalNum: String,
    @SerializedName("id")
    val id: Int?,
    @SerializedName("id_card")
    val idCard: String,
    @SerializedName("identity_type")
    val identityType: String,
    @SerializedName("lastvisitdate")
    val lastvisitdate: String,
    @SerializedName("litter_index")
    val litterIndex: Any,
    @SerializedName("mather_name")
    val matherName: String,
    @SerializedName("mobile")
    val mobile: String,
    @SerializedName("modified")
    val modified: String,
    @SerializedName("money")
    val money: Double,
    @SerializedName("money_text")
    val moneyText: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("native_place")
    val nativePlace: String,
    @SerializedName("operator")
    val operator: Any,
    @SerializedName("order_id")
    val orderId: Int,
    @SerializedName("order_number")
    val orderNumber: String,
    @SerializedName("order_type")
    val orderType: Int,
    @SerializedName("orders_created")
    val ordersCreated: String,
    @SerializedName("oxygen")
    val oxygen: Int,
    @SerializedName("poor")
    val poor: Int,
    @SerializedName("pregnancy")
    val pregnancy: Int,
    @SerializedName("premature")
    val premature: Int,
    @SerializedName("province_id")
    val provinceId: Any,
    @SerializedName("region_id")
    val regionId: Int,
    @SerializedName("remark")
    val remark: Any,
    @SerializedName("sick_age")
    val sickAge: Int,
    @SerializedName("sick_id")
    val sickId: Int,
    @SerializedName("status")
    val status: Int,
    @SerializedName("status_text")
    val statusText: String,
    @SerializedName("symptom")
    val symptom: List<String>,
    @SerializedName("type_id")
    val typeId: String,
    @SerializedName("type_text")
    val typeText: String
)
