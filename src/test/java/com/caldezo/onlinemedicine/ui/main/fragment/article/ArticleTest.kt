/*
 * Drives the Articles tab of the main screen against the test server's data. The first test checks
 * the category tabs, the articles listed under a category, the collection icons, and the browser
 * intent a row starts. It also checks that recreating the activity does not duplicate the category
 * tabs. The second test adds an empty category and nine more articles to category 1, then pulls
 * the list up until the end toast and checks the empty category's view. The helpers articlesTab,
 * category and pullUp are meant to be used in that order, each relying on the screen the previous
 * one left.
 */
package com.caldezo.onlinemedicine.ui.main.fragment.article

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.caldezo.onlinemedicine.AppTest
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.ui.adapter.MyFragmentAdapter
import com.caldezo.onlinemedicine.ui.common.BrowserActivity
import com.caldezo.onlinemedicine.ui.main.MainActivity
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_article.*
import kotlinx.android.synthetic.main.fragment_article_child.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class ArticleTest : AppTest() {

    /** Signs in, opens the app on the Articles tab and waits for the category tabs. */
    private fun articlesTab(): ArticleFragment {
        signIn()
        val main = launch(MainActivity::class.java)
        tab(main.tabLayout, 1)
        // MainActivity's tab fragments are found by tag, and the 1 here matches the tab tapped
        // just above.
        val articles = main.supportFragmentManager.findFragmentByTag("main_tab_1") as ArticleFragment
        waitFor("the category tabs") { articles.articleTab.tabCount > 0 }
        return articles
    }

    /** Taps tab [index] of a tab strip (the strip holds a row of tab views). */
    private fun tab(strip: ViewGroup, index: Int) = (strip.getChildAt(0) as ViewGroup).getChildAt(index).performClick()

    /** Taps category tab [index] and waits for its page to be shown. */
    private fun category(articles: ArticleFragment, index: Int): ArticleChildFragment {
        tab(articles.articleTab, index)
        // The page is taken from the pager's adapter at the same index, so the tab order and the
        // adapter's page order must agree.
        val child = (articles.articleViewPager.adapter as MyFragmentAdapter).getItem(index) as ArticleChildFragment
        waitFor("the category's page") { child.isResumed }
        return child
    }

    private fun pullUp(list: RecyclerView) {
        // Scrolling to the last item first means the gesture below drags past the end of the list
        // rather than just scrolling it.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        waitFor("the list at its end") { !list.canScrollVertically(1) }
        // The gesture goes to the list's parent. It moves from 10 px above that layout's bottom
        // edge to 10 px below its top, and all three events share one timestamp.
        val layout = list.parent as View
        val t = SystemClock.uptimeMillis()
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to layout.height - 10f, MotionEvent.ACTION_MOVE to 10f,
                MotionEvent.ACTION_UP to 10f)) {
            MotionEvent.obtain(t, t, action, layout.width / 2f, y, 0).also { layout.dispatchTouchEvent(it) }.recycle()
        }
    }

    @Test
    fun categoryTabListsItsArticlesAndARowOpensTheArticle() {
        // Setting is_collection on the article at index 4 is what the icon checks below expect to
        // turn row 1's icon into the _h variant while row 0 keeps _n. Row 1 is also the row that
        // opens id=5.
        server.data().getAsJsonArray("articles")[4].asJsonObject.addProperty("is_collection", 1)
        val articles = articlesTab()
        assertEquals(listOf("健康资讯", "眼科知识", "育儿指南"), (0 until articles.articleTab.tabCount).map {
            articles.articleTab.getTitleView(it).text.toString()
        })
        val eyes = category(articles, 1)
        waitFor("the category's articles") { texts(eyes.view!!).contains("白内障的早期信号") }
        assertTrue(texts(eyes.view!!).containsAll(listOf("长时间看屏幕后如何护眼", "干眼症的日常护理", "5", "2024-02-25")))
        // An article from another category must not appear in this category's page.
        assertTrue(texts(eyes.view!!).none { it == "春季如何预防过敏" })

        val rows = eyes.articleList
        // createdFromResId reports which drawable resource the icon came from, so _n and _h are
        // told apart without comparing bitmaps.
        fun icon(pos: Int) = shadowOf(rows.findViewHolderForAdapterPosition(pos)!!.itemView
                .findViewById<ImageView>(R.id.collectionIcon).drawable).createdFromResId
        assertEquals(R.drawable.health_content_comment_n, icon(0))
        assertEquals(R.drawable.health_content_comment_h, icon(1))

        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Robolectric records started activities instead of launching them, and
        // nextStartedActivity takes the next recorded intent off that queue.
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, next.component!!.className)
        assertEquals("http://www.clinic-site.example/h5/#/articleDetails", next.getStringExtra("url"))
        assertEquals("id=5", next.getStringExtra("args"))

        // a recreated screen keeps one tab per category
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().recreate().get()
        val again = main.supportFragmentManager.findFragmentByTag("main_tab_1") as ArticleFragment
        // A fixed wait is used instead of waitFor because the point is that the count stays at 3.
        // Polling for 3 would pass before a duplicate set of tabs could be added.
        repeat(10) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle() }
        assertEquals(3, again.articleTab.tabCount)
    }

    @Test
    fun pullUpPagesUntilTheEndAndAnEmptyCategoryShowsTheEmptyView() {
        // Category id 4 has no articles and becomes tab index 3, which is checked for the empty
        // view at the end.
        server.data().getAsJsonArray("article_categories").add(JsonObject().apply {
            addProperty("id", 4); addProperty("name", "空分类")
        })
        (9..17).forEach { n ->
            server.data().getAsJsonArray("articles").add(JsonObject().apply {
                addProperty("id", n); addProperty("cid", 1); addProperty("title", "资讯$n")
                addProperty("collection_count", 0); addProperty("time", "2024-04-01")
            })
        }
        val articles = articlesTab()
        val news = category(articles, 0)
        // The first category is expected to hold 12 articles in all: 10 on the first page and 2
        // more after the first pull-up.
        waitFor("the first page") { news.articleList.adapter!!.itemCount == 10 }
        pullUp(news.articleList)
        waitFor("the second page") { news.articleList.adapter!!.itemCount == 12 }
        pullUp(news.articleList)
        // The second pull-up finds nothing more, the app reports it by toast, and the count stays
        // at 12.
        waitFor("the end of the list") { toast() == "没有更多数据了" }
        assertEquals(12, news.articleList.adapter!!.itemCount)

        val empty = category(articles, 3)
        waitFor("the empty view") { texts(empty.view!!).contains("无数据") }
    }
}
