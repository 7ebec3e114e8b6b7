/*
 * Kodein module that wires the article screen: a lifecycle-scoped view model, a factory producing
 * child fragments per category id, singleton remote and article repositories chained through
 * instance(), a fresh list adapter per lookup and one view pool shared by all lists.
 */
package com.caldezo.onlinemedicine.ui.main.fragment.article

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView.RecycledViewPool
import androidx.lifecycle.ViewModelProviders
import com.caldezo.onlinemedicine.model.network.repo.CommonRemoteRepo
import me.drakeet.multitype.MultiTypeAdapter
import org.kodein.di.*
import org.kodein.di.generic.*
import org.kodein.di.android.x.AndroidLifecycleScope

private const val ARTICLE_MODULE_TAG="article_module_tag"
val articleModule= Kodein.Module(ARTICLE_MODULE_TAG){

    // The multiItem lifecycle scope keeps one view model per Fragment, and ViewModelProviders ties
    // it to that fragment's store; the factory's argument is resolved from this container.
    bind<ArticleViewModel>() with scoped<Fragment>(AndroidLifecycleScope.multiItem).singleton {
        ViewModelProviders.of(context,ArticleViewModel.Factory(instance())).get(ArticleViewModel::class.java)
    }

    bind<ArticleChildFragment>() with factory {categoryId:Int->
        ArticleChildFragment.newInstance(categoryId)
    }

    //远程api接口
    bind<CommonRemoteRepo>() with singleton {
        CommonRemoteRepo(instance())
    }

    //ArticleRepo仓库
    bind<ArticleRepo>() with singleton {
        ArticleRepo(instance())
    }

    // A provider builds a new adapter on every lookup, so lists never share adapter state, unlike
    // the singleton view pool below.
    bind<MultiTypeAdapter>() with provider{
        MultiTypeAdapter()
    }

    //给recyclerview共享一个viewpool
    bind<RecycledViewPool>() with singleton {
        RecycledViewPool()
    }


}
