/*
 * Models one page of reports as Gson fills it from JSON. The outer type holds the page number and
 * page size beside a list of report entries. Each entry carries sick, case, doctor and order ids
 * and may embed one prescription record with its text and image list. Every field is nullable, so
 * a key missing from the JSON yields null rather than failing the parse.
 */
package com.caldezo.onlinemedicine.model.network.bean

import com.google.gson.annotations.SerializedName

data class ReportResp(
        @SerializedName("data")
        var data: List<Data>?,
        @SerializedName("pageNum")
        var pageNum: Int?,
        @SerializedName("pageSize")
        var pageSize: Int?
) {
    /**
     * One report entry; sick_name keeps its snake-case property name, and the report type arrives
     * both as an Int and as report_type_text.
     */
    data class Data(
            @SerializedName("id")
            var id: Int?,
            @SerializedName("sick_id")
            var sickId: Int?,
            @SerializedName("sick_name")
            var sick_name: String?,
            @SerializedName("png_url")
            var pngUrl: String?,
            @SerializedName("pdf_url")
            var pdfUrl: String?,

            @SerializedName("created")
            var created: String?,
            @SerializedName("modified")
            var modified: String?,
            @SerializedName("title")
            var title: String?,
            @SerializedName("cases_id")
            var casesId: Int?,
            @SerializedName("doctor_id")
            var doctorId: Int?,
            @SerializedName("orders_id")
            var ordersId: Int?,
            @SerializedName("report_type")
            var reportType: Int?,
            @SerializedName("prescription_info")
            var prescriptionInfo: PrescriptionInfo?,
            @SerializedName("report_type_text")
            var reportTypeText: String?
    ) {
        /**
         * Prescription nested in a report entry; its orders_id and doctor_id repeat keys that the
         * enclosing entry also has.
         */
        data class PrescriptionInfo(
                @SerializedName("id")
                var id: Int?,
                @SerializedName("created")
                var created: String?,
                @SerializedName("modified")
                var modified: String?,
                @SerializedName("list_order")
                var listOrder: Int?,
                @SerializedName("orders_id")
                var ordersId: Int?,
                @SerializedName("status")
                var status: Int?,
                @SerializedName("content")
                var content: String?,
                @SerializedName("images")
                var images: List<String>?,
                @SerializedName("doctor_id")
                var doctorId: Int?
        )
    }
}
