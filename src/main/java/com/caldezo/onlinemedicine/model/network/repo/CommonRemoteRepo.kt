/*
 * Wraps CommonService for shared lookups: regions, banner ads, article categories and article
 * lists. Each method passes its arguments unchanged to one service call and returns that call's
 * Observable without subscribing, caching or mapping it. Only the article list call adds state,
 * reading the shared AppConfig.token for its request header.
 */
package com.caldezo.onlinemedicine.model.network.repo

import com.caldezo.onlinemedicine.base.repo.IRemoteSource
import com.caldezo.onlinemedicine.model.network.bean.AdResp
import com.caldezo.onlinemedicine.model.network.bean.ArticleCategoryResp
import com.caldezo.onlinemedicine.model.network.bean.ArticleListResp
import com.caldezo.onlinemedicine.model.network.bean.BaseResp
import com.caldezo.onlinemedicine.model.network.bean.RegionResp
import com.caldezo.onlinemedicine.model.network.service.CommonService
import com.caldezo.onlinemedicine.utils.AppConfig

import io.reactivex.Observable

/**
 * ========================================================
 * 描述：通用在线数据仓库
 * ========================================================
 */
class CommonRemoteRepo(val service: CommonService) : IRemoteSource {

    //获取区域列表
    fun getCityList(parentId: Int): Observable<BaseResp<List<RegionResp>>> {
        return service.getRegionList(parentId)
    }

    //获取广告数据
    fun getBannerData(type: Int): Observable<BaseResp<List<AdResp>>> {
        return service.getBannerData(type)
    }

    //获取资讯类目
    fun getArticleCategory(): Observable<BaseResp<List<ArticleCategoryResp>>> {
        return service.getArticleCategory()
    }

    //根据类目获取文章列表
    fun getArticleListByCategory(cid: Int, page: Int): Observable<BaseResp<ArticleListResp>> {
        // AppConfig.token!! is read when this method is called, not when the Observable is
        // subscribed, so calling it before a token is set throws. pageSize is left at the service
        // default of 10.
        return service.getArticleList(cid = cid, pageNum = page, token = AppConfig.token!!)
    }

}
