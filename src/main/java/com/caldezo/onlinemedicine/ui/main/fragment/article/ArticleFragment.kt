/*
 * Shows article categories as swipeable pages with a tab strip. On setup it observes the view
 * model's state, then asks it to fetch categories. When a state flags a category update, it builds
 * one child page and one title per entry of categoryInfo and binds them to the pager and tabs.
 */
package com.caldezo.onlinemedicine.ui.main.fragment.article

import android.os.Bundle

import androidx.lifecycle.Observer

import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.base.view.BaseFragment
import com.caldezo.onlinemedicine.ui.adapter.MyFragmentAdapter

import kotlinx.android.synthetic.main.fragment_article.*

import org.kodein.di.Kodein
import org.kodein.di.LazyKodein
import org.kodein.di.generic.instance

class ArticleFragment : BaseFragment() {

    override val layoutId: Int = R.layout.fragment_article

    /**
     * Built lazily, so the parent bindings plus articleModule are ready when model is first read.
     */
    override val kodein: LazyKodein = Kodein.lazy {
        extend(parentKodein)
        import(articleModule)
    }

    private val model: ArticleViewModel by instance()

    override fun initViews(savedInstanceState: Bundle?) {
        fixStatusViewHeight()
        // The search action is consumed without further handling
        articleSearch.setOnEditorActionListener { _, _, _ ->
            return@setOnEditorActionListener true
        }

        model.viewState.observe(this, Observer(this::onNewState))

        model.fetchCategoryData()
    }

    private fun onNewState(state: ArticleViewSate) {
        if (state.categoryUpdate) {
            // Pages and titles are filled in the same order, so position i of each describes the
            // same category.
            val fragments = mutableListOf<ArticleChildFragment>()
            val names = mutableListOf<String>()
            model.categoryInfo.forEach {
                // A category with a null id or name throws here.
                fragments.add(ArticleChildFragment.newInstance(it.id!!))
                names.add(it.name!!)
            }

            articleViewPager.adapter =
                MyFragmentAdapter(fragments, names, childFragmentManager)
            // The pager keeps up to four pages retained on each side of the current one.
            articleViewPager.offscreenPageLimit = 4//缓存陈列表
            articleTab.setViewPager(articleViewPager)
        }
    }

}
