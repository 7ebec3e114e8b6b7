package com.caldezo.onlinemedicine.model.network.bean

import com.google.gson.annotations.SerializedName

/**
 * A doctor's profile, weekly duty plan and services. isOnline 0 means offline.
 */
data class DoctorDetailResp(
    @SerializedName("id")
    var id: Int?,
    @SerializedName("name")
    var name: String?,
    @SerializedName("avatar")
    var avatar: String?,
    @SerializedName("professional_name")
    var professionalName: String?,
    @SerializedName("is_online")
    var isOnline: Int?,
    @SerializedName("intro")
    var intro: String?,
    @SerializedName("plan_week")
    var planWeek: List<PlanWeek>?,
    @SerializedName("service_list")
    var serviceList: List<Service>?
) {
    /**
     * One duty slot: 7 days times 3 periods (morning, afternoon, evening), in that order.
     * value is true when the doctor is on duty, so the slot can be booked. Gson does not run the
     * constructor, so a missing date or value still comes out null or false.
     */
    data class PlanWeek(
        @SerializedName("id")
        var id: Int?,
        @SerializedName("date")
        var date: String,
        @SerializedName("week")
        var week: String?,
        @SerializedName("value")
        var value: Boolean
    ) {
        /**
         * Client-side only: the slot the user picked. Transient, so Gson neither reads nor writes
         * it.
         */
        @Transient
        var selected: Boolean = false
    }

    /**
     * type matches Constants.ServerType; is_open 0 means the service isn't open yet.
     */
    data class Service(
        @SerializedName("id")
        var id: Int?,
        @SerializedName("title")
        var title: String?,
        @SerializedName("thumb")
        var thumb: String?,
        @SerializedName("price")
        var price: String?,
        @SerializedName("intro")
        var intro: String,
        @SerializedName("is_open")
        var is_open: Int?,
        @SerializedName("type")
        var type: Int?
    )
}
