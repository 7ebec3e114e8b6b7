/*
 * Gson maps a search response into three lists (experts, departments and doctors), each a nested
 * data class whose JSON keys are set by @SerializedName. Every list and field is nullable, so a
 * key that is absent or null leaves that property null.
 */
package com.caldezo.onlinemedicine.model.network.bean

import com.google.gson.annotations.SerializedName

/**
 * Each list must be null-checked before use, because Gson leaves it null when its key is missing.
 */
data class SearchResultResp(
    @SerializedName("expert")
    var expert: List<Expert>?,
    @SerializedName("department")
    var department: List<Department>?,
    @SerializedName("doctor")
    var doctor: List<Doctor>?,
) {
    /**
     * Snake_case keys such as professional_name map to camelCase properties.
     */
    data class Expert(
        @SerializedName("id")
        var id: Int?,
        @SerializedName("name")
        var name: String?,
        @SerializedName("avatar")
        var avatar: String?,
        @SerializedName("level")
        var level: Int?,
        @SerializedName("professional_name")
        var professionalName: String?,
        @SerializedName("hospital_id")
        var hospitalId: Int?,
        @SerializedName("hospital")
        var hospital: String?,
        @SerializedName("level_name")
        var levelName: String?,
    )

    data class Department(
        @SerializedName("id")
        var id: Int?,
        @SerializedName("name")
        var name: String?,
    )

    /**
     * Doctor has the same keys as Expert but is a separate type, so the two aren't
     * interchangeable.
     */
    data class Doctor(
        @SerializedName("id")
        var id: Int?,
        @SerializedName("name")
        var name: String?,
        @SerializedName("avatar")
        var avatar: String?,
        @SerializedName("level")
        var level: Int?,
        @SerializedName("professional_name")
        var professionalName: String?,
        @SerializedName("hospital_id")
        var hospitalId: Int?,
        @SerializedName("hospital")
        var hospital: String?,
        @SerializedName("level_name")
        var levelName: String?,
    )
}
