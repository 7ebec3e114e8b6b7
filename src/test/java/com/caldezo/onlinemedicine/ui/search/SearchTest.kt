/*
 * Runs the search screen against the test server. Each test launches SearchActivity, enters a
 * keyword and sends the keyboard's search action, then polls until the state layout's visible
 * texts reach the expected content. Results are compared as the non-blank texts in view order, so
 * an exact list fixes both which sections show and their order. openDetail taps a row's card and
 * returns the started intent, so the caller can check which id the detail screen was opened with.
 */
package com.caldezo.onlinemedicine.ui.search

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.RecyclerView
import com.caldezo.onlinemedicine.AppTest
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.ui.consult.doctor.DoctorDetailActivity
import kotlinx.android.synthetic.main.activity_search.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class SearchTest : AppTest() {

    /**
     * Searches the way the keyboard's search key does: set the text, then send IME_ACTION_SEARCH
     * to the field. Setting the text alone is not what these tests rely on.
     */
    private fun SearchActivity.search(keyword: String) {
        etSearch.setText(keyword)
        etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /**
     * Blank texts are dropped, so only labels that carry text take part in the list comparisons
     * below.
     */
    private fun SearchActivity.shown() = texts(stateLayout).filter { it.isNotEmpty() }

    private fun openDetail(list: RecyclerView, position: Int): Intent {
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.cardView).performClick()
        var next: Intent? = null
        // The start is polled, not read once. nextStartedActivity removes the intent it returns,
        // so the intent is kept in next as soon as it is non-null.
        waitFor("the detail") { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.also { next = it } != null }
        assertEquals(DoctorDetailActivity::class.java.name, next!!.component!!.className)
        return next!!
    }

    @Test
    fun keywordShowsExpertsDepartmentsAndDoctorsThatOpenTheirDetail() {
        val activity = launch(SearchActivity::class.java)
        assertEquals(listOf("快搜索试试吧"), activity.shown())
        activity.search("")
        // An empty keyword still fills the sections. The wait ends once one known row appears, and
        // the remaining labels are checked after that.
        waitFor("the results") { activity.shown().contains("孙丽 主治医师 | 眼科 ") }
        val shown = activity.shown()
        val expected = listOf("专家", "王明 主任医师 | 眼科 ", "北京明光眼科医院", "科室", "眼科", "医生", "张伟 主治医师 | 小儿眼科 ", "上海仁和医院")
        // Passes when every expected label is somewhere in shown. Other rows, and the order of
        // shown, do not affect it.
        assertEquals(expected, expected.filter { it in shown })
        // The first expert row opens detail id 1 and the first doctor row opens id 3, which ties
        // each list to its own data.
        assertEquals(1, openDetail(activity.expertList, 0).getIntExtra("id", 0))
        assertEquals(3, openDetail(activity.doctorList, 0).getIntExtra("id", 0))
    }

    @Test
    fun emptySectionsNothingFoundAndFailure() {
        val activity = launch(SearchActivity::class.java)
        activity.search("")
        waitFor("all sections") { activity.shown().contains("孙丽 主治医师 | 眼科 ") }

        // only experts match: the other sections hide with their rows
        activity.search("王")
        waitFor("the experts only") { activity.shown() == listOf("专家", "王明 主任医师 | 眼科 ", "北京明光眼科医院") }
        activity.search("张")
        waitFor("the doctors only") { activity.shown() == listOf("医生", "张伟 主治医师 | 小儿眼科 ", "上海仁和医院") }

        activity.search("无此人")
        // With no match, the whole layout shows one message that quotes the keyword. The same text
        // is also toasted.
        waitFor("nothing found") { activity.shown() == listOf("未搜索到与‘无此人'相关的数据") }
        assertEquals("未搜索到与‘无此人'相关的数据", toast())

        // a failed search keeps its error view
        server.data().getAsJsonArray("doctors")[0].asJsonObject.addProperty("id", "x")
        activity.search("王")
        waitFor("the error view") { activity.shown() == listOf("数据错误") }
    }
}
