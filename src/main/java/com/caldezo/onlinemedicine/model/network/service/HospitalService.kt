/*
 * Declares Retrofit endpoints for hospitals, departments, doctors and keyword search, each
 * returning an RxJava Observable of a BaseResp envelope. The doctor list and doctor detail calls
 * send the login token in a token header, while the hospital, department and search calls send
 * none. Nullable Int query parameters let callers omit the region, hospital or department filters,
 * because Retrofit drops null query values.
 */
package com.caldezo.onlinemedicine.model.network.service

import com.caldezo.onlinemedicine.model.network.bean.BaseResp
import com.caldezo.onlinemedicine.model.network.bean.DoctorDetailResp
import com.caldezo.onlinemedicine.model.network.bean.DoctorFilterResp
import com.caldezo.onlinemedicine.model.network.bean.HospitalResp
import com.caldezo.onlinemedicine.model.network.bean.SearchResultResp

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

/**
 * In getDoctorList, keyword has a default of null but comes before required filters, so callers
 * such as HospitalRemoteRepo pass arguments by name.
 */
interface HospitalService {

    //医院列表
    @GET("hospital/index")
    fun getHospitalList(@Query("rid") regionId: Int?): Observable<BaseResp<List<HospitalResp>>>

    //科室列表
    @GET("department/index")
    fun getDepartmentList(@Query("hid") hospitalId: Int?): Observable<BaseResp<List<HospitalResp>>>

    //医生列表
    @GET("doctor/index")
    fun getDoctorList(
        @Header("token") token: String,
        @Query("pageNum") pageNum: Int,
        @Query("is_hot") isHot: Int,
        @Query("key") keyword: String? = null,
        @Query("hid") hospitalId: Int?,
        @Query("did") departmentId: Int?,
        @Query("rid") regionId: Int?
    ): Observable<BaseResp<DoctorFilterResp>>

    //获取医生详情信息
    @GET("doctor/getDetail")
    fun getDoctorDetail(@Header("token") token: String, @Query("id") id: Int): Observable<BaseResp<DoctorDetailResp>>

    //搜索
    @GET("index/findByKeyword")
    fun search(
        @Query("pageNum") pageNum: Int,
        @Query("keyword") keyword: String
    ): Observable<BaseResp<SearchResultResp>>

}
