package com.caldezo.onlinemedicine.model.network.service

import com.caldezo.onlinemedicine.model.network.bean.AddOrderResp
import com.caldezo.onlinemedicine.model.network.bean.AppointmentResp
import com.caldezo.onlinemedicine.model.network.bean.BaseResp
import com.caldezo.onlinemedicine.model.network.bean.CaseResp
import com.caldezo.onlinemedicine.model.network.bean.CasesDetailResp
import com.caldezo.onlinemedicine.model.network.bean.ConsultDetailResp
import com.caldezo.onlinemedicine.model.network.bean.ConsultResp
import com.caldezo.onlinemedicine.model.network.bean.ReportDetailResp
import com.caldezo.onlinemedicine.model.network.bean.ReportResp
import com.caldezo.onlinemedicine.model.network.bean.UserInfoResp

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * ========================================================
 * 描述：用户相关接口
 * ========================================================
 */
interface UserService {

    //获取用户信息
    @GET("sick/getSickInfo")
    fun getUserInfo(@Header("token") token: String): Observable<BaseResp<UserInfoResp>>

    //获取就诊人列表
    @GET("cases/index")
    fun getCaseList(
        @Header("token") token: String,
        @Query("pageNum") pageNum: Int
    ): Observable<BaseResp<CaseResp>>

    //获取就诊人详情
    @GET("cases/getDetail")
    fun getCaseDetail(
        @Header("token") token: String,
        @Query("id") id: Int
    ): Observable<BaseResp<CasesDetailResp>>

    //新建就诊人信息
    @FormUrlEncoded
    @POST("cases/add")
    fun addCases(
        @Header("token") token: String?,
        @Field("identity_type") identityType: String,
        @Field("type_id") typeId: String?,
        @Field("name") name: String?,
        @Field("id_card") idCard: String?,
        @Field("gender") gender: Int?,
        @Field("department_id") departmentId: Int?,
        @Field("mobile") mobile: String?,
        @Field("date") medicalHistory: String?,
        @Field("allergy") pastMedicalHistory: String?,
        @Field("birthdate") birthDate: String?,
        @Field("disease_title") diseaseTitle: String?,
        @Field("disease_code") diseaseCode: String?,
        @Field("age") age: Int?,
        @Field("describe") caseDescription: String?,
        @Field("symptom") symptom: String,
        @Field("ga") ga: String?,
        @Field("correct_ga") correctGa: String?,
        @Field("birth_weight") birthWeight: String?,
        @Field("hospital_name") thisHospitalName: String?,
        @Field("hospital_num") thisHospitalNum: String?,
        @Field("mather_name") matherName: String?,
        @Field("litter_index") litterIndex: String?,
        @Field("pregnancy") pregnancy: String?,
        @Field("oxygen") oxygen: Int?,
        @Field("premature") premature: Int?,
        @Field("poor") poor: Int?,
        @Field("first_visit_date") firstVisitDate: String?,
        @Field("doctor") doctor: String?,
        @Field("native_place") nativePlace: String?,
        @Field("birth_hospital_name") birthHospitalName: String?,
        @Field("province_id") provinceId: String?,
        @Field("city_id") cityId: String?,
        @Field("area_id") areaId: String?,
        @Field("hospital_id") hospitalId: String?
    ): Observable<BaseResp<Any?>>

    //编辑就诊人信息
    @FormUrlEncoded
    @POST("cases/edit")
    fun editCases(
        @Header("token") token: String?,
        @Field("id") id: Int,
        @Field("identity_type") identityType: String,
        @Field("type_id") typeId: String?,
        @Field("name") name: String?,
        @Field("id_card") idCard: String?,
        @Field("gender") gender: Int?,
        @Field("department_id") departmentId: Int?,
        @Field("mobile") mobile: String?,
        @Field("date") medicalHistory: String?,
        @Field("allergy") pastMedicalHistory: String?,
        @Field("birthdate") birthDate: String?,
        @Field("disease_title") diseaseTitle: String?,
        @Field("disease_code") diseaseCode: String?,
        @Field("age") age: Int?,
        @Field("describe") caseDescription: String?,
        @Field("symptom") symptom: String,
        @Field("ga") ga: String?,
        @Field("correct_ga") correctGa: String?,
        @Field("birth_weight") birthWeight: String?,
        @Field("hospital_name") thisHospitalName: String?,
        @Field("hospital_num") thisHospitalNum: String?,
        @Field("mather_name") matherName: String?,
        @Field("litter_index") litterIndex: String?,
        @Field("pregnancy") pregnancy: String?,
        @Field("oxygen") oxygen: Int?,
        @Field("premature") premature: Int?,
        @Field("poor") poor: Int?,
        @Field("first_visit_date") firstVisitDate: String?,
        @Field("doctor") doctor: String?,
        @Field("native_place") nativePlace: String?,
        @Field("birth_hospital_name") birthHospitalName: String?,
        @Field("province_id") provinceId: String?,
        @Field("city_id") cityId: String?,
        @Field("area_id") areaId: String?,
        @Field("hospital_id") hospitalId: String?
    ): Observable<BaseResp<Any?>>

    //报告单列表
    @GET("report/index")
    fun getReportList(
        @Header("token") token: String,
        @Query("pageNum") pageNum: Int,
        @Query("cases_id") caseId: Int? = null
    ): Observable<BaseResp<ReportResp>>

    //报告单详情
    @GET("report/preview")
    fun getReportDetail(
        @Header("token") token: String,
        @Query("cases_id") id: Int
    ): Observable<BaseResp<ReportDetailResp>>

    //预约列表
    @GET("order/index")
    fun getAppointmentList(
        @Header("token") token: String,
        @Query("pageNum") pageNum: Int,
        @Query("status") status: Int?
    ): Observable<BaseResp<AppointmentResp>>

    //新建预约
    @FormUrlEncoded
    @POST("order/add")
    fun addAppointment(
        @Header("token") token: String,
        @Field("doctor_id") doctorId: Int,
        @Field("cases_id") caseId: Int,
        @Field("service_id") serverId: Int,
        @Field("order_date") date: String
    ): Observable<BaseResp<Any?>>

    //取消/删除预约
    @GET("order/delete")
    fun deleteAppointment(
        @Header("token") token: String,
        @Query("id") id: Int
    ): Observable<BaseResp<Any?>>

    //新建咨询订单
    @FormUrlEncoded
    @POST("orders/add")
    fun addOrder(
        @Header("token") token: String,
        @Field("doctor_id") doctorId: Int,
        @Field("cases_id") caseId: Int,
        @Field("service_id") serverId: Int
    ): Observable<BaseResp<AddOrderResp>>

    //咨询订单
    @GET("orders/index")
    fun getConsultList(
        @Header("token") token: String,
        @Query("pageNum") pageNum: Int,
        @Query("status") status: Int?
    ): Observable<BaseResp<ConsultResp>>

    //咨询订单详情
    @GET("orders/getDetail")
    fun getConsultDetail(
        @Header("token") token: String,
        @Query("id") id: Int
    ): Observable<BaseResp<ConsultDetailResp>>

    //删除/取消咨询订单
    @GET("orders/deleter")
    fun deleteOrder(
        @Header("token") token: String,
        @Query("id") id: Int
    ): Observable<BaseResp<Any?>>

    //拉取支付参数
    @GET("orders/pay")
    fun payOrder(
        @Header("token") token: String,
        @Query("pay_type") pay_type: Int,
        @Query("order_id") order_id: Int
    ): Observable<BaseResp<String>>

    //修改咨询订单状态
    @GET("orders/setStatus")
    fun changeOrderStatus(
        @Header("token") token: String,
        @Query("id") id: Int,
        @Query("status") status: Int
    ): Observable<BaseResp<Any?>>
}
