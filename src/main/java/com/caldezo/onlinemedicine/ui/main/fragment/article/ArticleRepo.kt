/*
 * Thin repository that forwards article queries to CommonRemoteRepo and returns its Observables
 * unchanged, with no caching or mapping; the same remote instance is also passed to
 * BaseRepoRemote.
 */
package com.caldezo.onlinemedicine.ui.main.fragment.article

import com.caldezo.onlinemedicine.base.repo.BaseRepoRemote
import com.caldezo.onlinemedicine.model.network.bean.ArticleCategoryResp
import com.caldezo.onlinemedicine.model.network.bean.ArticleListResp
import com.caldezo.onlinemedicine.model.network.bean.BaseResp
import com.caldezo.onlinemedicine.model.network.repo.CommonRemoteRepo
import io.reactivex.Observable

class ArticleRepo(private val commonRemoteRepo: CommonRemoteRepo): BaseRepoRemote<CommonRemoteRepo>(commonRemoteRepo) {

    fun getCategoryData():Observable<BaseResp<List<ArticleCategoryResp>>>{
        return commonRemoteRepo.getArticleCategory()
    }

    /**
     * Both cid and page are handed on as given, with no range or validity checks here.
     */
    fun getInfoListWithCid(cid:Int,page : Int):Observable<BaseResp<ArticleListResp>>{
        return commonRemoteRepo.getArticleListByCategory(cid,page)
    }
}
