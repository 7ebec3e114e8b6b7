package com.caldezo.onlinemedicine.model.network.service

import com.caldezo.onlinemedicine.model.network.bean.BaseResp
import com.caldezo.onlinemedicine.model.network.bean.LoginResp
import com.caldezo.onlinemedicine.model.network.bean.RegisterResp

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * ========================================================
 * 描述：登录相关接口
 * ========================================================
 */
interface LoginService {

    //获取验证码
    @GET("publics/getCaptcha")
    fun getCaptcha(
        @Query("mobile") mobile: String,
        @Query("from_type") fromType: String
    ): Observable<BaseResp<*>>

    //登录
    @FormUrlEncoded
    @POST("publics/login")
    fun login(@Field("mobile") mobile: String?,
              @Field("password") password:String?): Observable<BaseResp<LoginResp>>

    //注册
    @FormUrlEncoded
    @POST("publics/reg")
    fun register(@Field("captcha") captcha: String,
                 @Field("mobile") mobile: String,
                 @Field("password") password: String): Observable<BaseResp<RegisterResp>>

    //忘记密码
    @FormUrlEncoded
    @POST("publics/forgetPassword")
    fun forgotPassword(
        @Field("captcha") captcha: String,
        @Field("mobile") mobile: String,
        @Field("password") newPassword: String
    ): Observable<BaseResp<*>>

    //注销账号
    @GET("publics/delete_account")
    fun deleteAccount(@Query("user_id") user_id: String,
                      @Query("delete_reason") delete_reason: String): Observable<BaseResp<*>>
}
