/*
 * Loads article categories and paged article lists from ArticleRepo and reports each outcome to
 * observers through viewState. Both fetches turn the repo stream into Result values with
 * dataConvert and scope the subscription to this ViewModel through AutoDispose. Categories are
 * kept in a private list read via categoryInfo, and a categoryUpdate state tells observers to
 * reread it.
 */
package com.caldezo.onlinemedicine.ui.main.fragment.article

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.caldezo.onlinemedicine.base.repo.Result
import com.caldezo.onlinemedicine.base.viewmodel.BaseViewModel
import com.caldezo.onlinemedicine.ext.dataConvert
import com.caldezo.onlinemedicine.model.network.bean.ArticleCategoryResp
import com.caldezo.onlinemedicine.model.network.bean.ArticleListResp
import com.orhanobut.logger.Logger
import com.uber.autodispose.AutoDispose

class ArticleViewModel(private val repo:ArticleRepo):BaseViewModel(){
    private var category = mutableListOf<ArticleCategoryResp>()

    /**
     * Every emission is a new ArticleViewSate with only that event's fields set, so flags from an
     * earlier state do not carry over.
     */
    var viewState = MutableLiveData<ArticleViewSate>()

    fun fetchCategoryData(){
        repo.getCategoryData().dataConvert().
            `as`(AutoDispose.autoDisposable(this)).
            subscribe {result ->
               when(result){
                   is Result.Idle -> { }
                   is Result.Loading -> { }
                   is Result.Failure -> { }
                   is Result.Success -> {
                       // Each success replaces the categories, so a fetch for a recreated view
                       // does not duplicate them.
                       category.clear()
                       category.addAll(result.data)
                       // The state carries no category data itself; observers read the refreshed
                       // list from categoryInfo.
                       viewState.value = ArticleViewSate(categoryUpdate = true)
                   }
               }
            }
    }

    fun fetchArticleList(cid:Int,page:Int){
        repo.getInfoListWithCid(cid,page)
            .dataConvert()
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe {result->
                Logger.d(result)
                // Each list state carries the requested cid, so observers can match loading,
                // errors and pages to a category.
                when(result){
                    is Result.Idle -> { }
                    is Result.Loading -> {
                        viewState.value = ArticleViewSate(isLoading = true,currentCid = cid)
                    }
                    is Result.Failure -> {
                        viewState.value = ArticleViewSate(error = result.error,currentCid = cid)
                    }
                    is Result.Success -> {
                        viewState.value = ArticleViewSate(newData = result.data.data!!,currentCid = cid)
                    }
                }
            }
    }

    /**
     * Exposes the backing list itself, not a copy, so it reflects later fetches.
     */
    val categoryInfo: List<ArticleCategoryResp> get() = category

    class Factory(private val articleRepo: ArticleRepo) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Ignores modelClass and always builds an ArticleViewModel around the given repo.
            return ArticleViewModel(articleRepo) as T
        }
    }

}
