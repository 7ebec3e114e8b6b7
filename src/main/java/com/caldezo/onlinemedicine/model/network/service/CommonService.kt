package com.caldezo.onlinemedicine.model.network.service

import com.caldezo.onlinemedicine.model.network.bean.AdResp
import com.caldezo.onlinemedicine.model.network.bean.ArticleCategoryResp
import com.caldezo.onlinemedicine.model.network.bean.ArticleListResp
import com.caldezo.onlinemedicine.model.network.bean.BaseResp
import com.caldezo.onlinemedicine.model.network.bean.CheckUpdateResp
import com.caldezo.onlinemedicine.model.network.bean.HotRegionResp
import com.caldezo.onlinemedicine.model.network.bean.RegionFromLatResp
import com.caldezo.onlinemedicine.model.network.bean.RegionResp
import com.caldezo.onlinemedicine.model.network.bean.UploadResp

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * ========================================================
 * 描述：通用接口
 * ========================================================
 */

interface CommonService {

    //检查更新
    @GET("soft/index")
    fun checkUpdate(): Observable<BaseResp<CheckUpdateResp>>

    //下载文件
    @GET
    fun downloadFile(@Url url: String): Observable<ResponseBody>

    //获取区域列表
    @GET("region/index")
    fun getRegionList(@Query("parentId") parentId: Int): Observable<BaseResp<List<RegionResp>>>

    //获取热门区域列表
    @GET("region/hot")
    fun getHotRegionList(): Observable<BaseResp<List<HotRegionResp>>>

    //根据经纬度获取区域
    @GET("region/getRegion")
    fun getRegionByLat(
        @Query("lat") latitude: String,
        @Query("lng") longitude: String
    ): Observable<BaseResp<RegionFromLatResp>>

    //获取广告数据
    @GET("ad/index")
    fun getBannerData(@Query("cate_id") type: Int): Observable<BaseResp<List<AdResp>>>

    //获取资讯类目
    @GET("cate/index")
    fun getArticleCategory(): Observable<BaseResp<List<ArticleCategoryResp>>>

    //根据类目获取文章列表
    @GET("advise/index")
    fun getArticleList(
        @Header("token") token: String,
        @Query("cid") cid: Int,
        @Query("pageSize") pageSize: Int = 10,
        @Query("pageNum") pageNum: Int
    ): Observable<BaseResp<ArticleListResp>>

    //上传文件
    @POST("../pc/publics/upload")
    fun upload(@Body files: MultipartBody): Observable<BaseResp<UploadResp>>
}
