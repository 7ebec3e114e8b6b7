/*
 * Shows a paged, pull-to-refresh list of articles for one category id, which is passed in through
 * the fragment arguments. initViews connects the refresh and load-more callbacks to
 * ArticleViewModel.fetchArticleList and binds dataList to the injected adapter. It then observes
 * the model's viewState. onResume clears the list and requests page 1 again. onNewState ignores
 * states for other categories and shows errors. Otherwise it appends non-empty pages and advances
 * currentPage, or shows an empty view or a toast when nothing more comes back. Each row opens an
 * article detail page on click, with an 800 ms guard against repeated clicks.
 */
package com.caldezo.onlinemedicine.ui.main.fragment.article

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.base.view.BaseFragment
import com.caldezo.onlinemedicine.ext.getLastClickTime
import com.caldezo.onlinemedicine.ext.openUrl
import com.caldezo.onlinemedicine.ext.setLastClickTime
import com.caldezo.onlinemedicine.ext.toast
import com.caldezo.onlinemedicine.model.network.bean.ArticleListResp
import com.caldezo.onlinemedicine.utils.ViewStateUtil
import com.orhanobut.logger.Logger
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import kotlinx.android.synthetic.main.fragment_article_child.*

import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter

import org.kodein.di.Kodein
import org.kodein.di.generic.instance

@Suppress("LocalVariableName")
class ArticleChildFragment : BaseFragment() {

    companion object {
        /**
         * The cid is stored under the key "cid", and initViews reads the same key back, so the two
         * must stay in step.
         */
        fun newInstance(cid: Int) = ArticleChildFragment().apply {
            arguments = Bundle().apply {
                putInt("cid", cid)
            }
        }
    }


    /**
     * The adapter, model and view pool instances below are looked up through this container.
     */
    override val kodein = Kodein.lazy {
        extend(parentKodein)
        import(articleModule)
    }

    override val layoutId: Int = R.layout.fragment_article_child

    private var currentCid: Int? = null
    /**
     * currentPage is the next page to request. It only moves forward after a non-empty page
     * arrives, so a load-more after an error or an empty result asks for the same page again.
     */
    private var currentPage = 1

    private var dataList = mutableListOf<ArticleListResp.Data>()

    private val adapter by instance<MultiTypeAdapter>()
    private val model by instance<ArticleViewModel>()
    private val recycledViewPool by instance<RecyclerView.RecycledViewPool>()
    /**
     * Every resume reloads from page 1, so returning to this fragment drops any pages loaded
     * earlier. currentCid!! throws if the cid has not been read yet.
     */
    override fun onResume() {
        super.onResume()
        dataList.clear()
        adapter.notifyDataSetChanged()
        currentPage = 1
        model.fetchArticleList(currentCid!!, currentPage)
    }
    override fun initViews(savedInstanceState: Bundle?) {
        currentCid = arguments?.getInt("cid")
        // 刷新
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                model.fetchArticleList(currentCid!!, currentPage)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                currentPage = 1
                dataList.clear()
                adapter.notifyDataSetChanged()
                model.fetchArticleList(currentCid!!, currentPage)
            }
        })

        articleList.setRecycledViewPool(recycledViewPool)
        articleList.setHasFixedSize(true)
        articleList.layoutManager = LinearLayoutManager(context)
        articleList.adapter = adapter

        adapter.register(ArticleListResp.Data::class.java, ArticleViewHolder())
        // The adapter holds the same list object as dataList, so clearing or adding to dataList
        // and then calling notifyDataSetChanged updates the rows.
        adapter.items = dataList

        model.viewState.observe(this, Observer {
            onNewState(it)
        })

        stateLayout.showLoadView()

    }

    private fun onNewState(state: ArticleViewSate) {

        Logger.d(state)

        // States tagged with another category id are ignored, so results requested for other
        // categories never change this list.
        if (state.currentCid != currentCid) {
            return
        }

        if (ViewStateUtil.showError(state.error, stateLayout, refreshLayout, currentPage)) {
            return
        }

        // While a request is in flight, the state layout and refresh layout are left as they are.
        if (state.isLoading) return

        ViewStateUtil.showContent(stateLayout, refreshLayout)

        // For example, if page 1 returns 10 items, dataList holds 10 and currentPage becomes 2.
        // The next load-more then asks for page 2.
        if (state.newData != null && state.newData.isNotEmpty()) {
            dataList.addAll(state.newData)
            adapter.notifyDataSetChanged()
            currentPage += 1
            return
        }

        // 到这里没有错误，数据也加载完毕

        // 没有数据了
        if (currentPage == 1) {
            // The first page came back empty, so the empty view is shown. On later pages, an empty
            // result only shows a toast, and only when rows are already on screen.
            stateLayout.showEmptyView()
        } else if (dataList.size != 0) {
            toast("没有更多数据了")
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        dataList.clear()
    }

    class ArticleViewHolder : ItemViewBinder<ArticleListResp.Data, Holder>() {
        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
            val view = inflater.inflate(R.layout.item_article, parent, false)
            return Holder(
                view
            )
        }

        override fun onBindViewHolder(holder: Holder, item: ArticleListResp.Data) {
            holder.apply {
                itemView.apply {
                    Glide.with(context)
                        .load(item.image)
                        .into(cover)
                    title.text = item.title
                    time.text = item.time
                    collection.text = item.collectionCount.toString()
                    // An isCollection value of 0 selects the "n" icon, and any other value selects
                    // the "h" icon.
                    if(item.isCollection == 0){
                        collectionIcon.setImageResource(R.drawable.health_content_comment_n)
                    }else{
                        collectionIcon.setImageResource(R.drawable.health_content_comment_h)
                    }

                    setOnClickListener { v ->
                        v.apply {
                            // The last accepted click time is stored per view through the
                            // extension helpers, so each row keeps its own guard window.
                            val nowTime = System.currentTimeMillis()
                            // 如果两次点击的时间差大于800毫秒或者控件是Checkable的实例，则进行操作
                            if (nowTime - getLastClickTime() > 800 || v is Checkable) {
                                // The time is recorded before opening the page, so a click within
                                // the next 800 ms is dropped.
                                setLastClickTime(nowTime)
                                // The article is chosen by passing its id as an "id=" query string
                                // along with the detail page address.
                                openUrl(
                                    "",
                                    "http://www.clinic-site.example/h5/#/articleDetails",
                                    "id=${item.id}"
                                )
                            }
                        }
                    }
                }

            }

        }

    }

    /**
     * The child views are looked up once when a row is created and then reused on each bind.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cover: ImageView = itemView.findViewById(R.id.cover)
        val title: TextView = itemView.findViewById(R.id.title)
        val time: TextView = itemView.findViewById(R.id.time)
        val collection: TextView = itemView.findViewById(R.id.collectionCount)
        val collectionIcon: ImageView = itemView.findViewById(R.id.collectionIcon)
    }

}
