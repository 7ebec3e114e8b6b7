/*
 * Exercises the doctor search list against the test server: a region filter taken from AppConfig,
 * filters chosen in PickerActivity, paging by pull gestures, refresh, empty and error views, and
 * overlapping searches. Pickers are run by hand. pick takes the started-for-result intent,
 * launches the picker with it, taps a row and feeds the picker's result code and intent back
 * through receiveResult. count reads the adapter while names reads laid-out children, so the waits
 * check both to be sure rows are loaded and also bound.
 */
package com.caldezo.onlinemedicine.ui.search.doctor

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.caldezo.onlinemedicine.AppTest
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.ui.consult.doctor.DoctorDetailActivity
import com.caldezo.onlinemedicine.ui.picker.PickerActivity
import com.caldezo.onlinemedicine.utils.AppConfig
import kotlinx.android.synthetic.main.activity_search_doctor.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class SearchDoctorTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The adapter count includes rows that are not yet laid out. names below only sees attached
     * children, so the two can differ during loading.
     */
    private fun SearchDoctorActivity.count() = doctorList.adapter!!.itemCount

    private fun SearchDoctorActivity.names() =
        (0 until doctorList.childCount).map { doctorList.getChildAt(it).findViewById<TextView>(R.id.doctorName).text.toString() }

    /** Opens the picker behind [filter], checks its request code, taps [choice] and hands the result back. */
    private fun SearchDoctorActivity.pick(filter: View, code: Int, choice: String) {
        filter.performClick()
        // nextStartedActivityForResult removes the request it returns, so it is read once and
        // reused for both the launch and the result.
        val request = shadowOf(this).nextStartedActivityForResult
        assertEquals(code, request.requestCode)
        // Clears the application's queue so that a later nextStartedActivity check does not pick
        // up this picker start.
        shadowOf(app).clearNextStartedActivities()
        val picker = launch(PickerActivity::class.java, request.intent)
        // Code 1234 makes the picker show its hot city list. Any other code reads the hospital
        // list, which serves both the department and hospital pickers here.
        val list = picker.findViewById<RecyclerView>(if (code == 1234) R.id.hotCityList else R.id.hospitalList)
        waitFor("the choices") { texts(list).contains(choice) }
        (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it) == listOf(choice) }.performClick()
        // Without this call the screen would never see the picker's answer.
        shadowOf(this).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    /** A finger pulling the list by [dy] from its middle. */
    private fun SearchDoctorActivity.pull(dy: Float) {
        // The gesture starts at the layout's centre. With dy = -300, the finger goes down at y,
        // moves to y-100 and then y-300, and lifts at y-300. Negative dy loads more at the list
        // end; positive dy refreshes at the top.
        val x = refreshLayout.width / 2f
        val y = refreshLayout.height / 2f
        val t = SystemClock.uptimeMillis()
        for ((action, d) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to dy / 3,
            MotionEvent.ACTION_MOVE to dy, MotionEvent.ACTION_UP to dy)) {
            // All four events share down time and event time t, with no modifier state.
            val event = MotionEvent.obtain(t, t, action, x, y + d, 0)
            refreshLayout.dispatchTouchEvent(event)
            event.recycle()
        }
    }

    private fun SearchDoctorActivity.searchFor(keyword: String) {
        search.setText(keyword)
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    @Test
    fun regionFromAppConfigDepartmentPickerClearAndRows() {
        signIn()
        // The region is set before launch so the screen starts filtered by it and names it in
        // filterTv.
        AppConfig.regionId = 1
        AppConfig.regionName = "北京"
        val activity = launch(SearchDoctorActivity::class.java)
        // Requiring three laid-out names as well as three items ensures the row texts can be read
        // next.
        waitFor("Beijing's doctors") { activity.count() == 3 && activity.names().size == 3 }
        assertEquals("当前筛选条件: 北京", activity.filterTv.text.toString())
        assertEquals(listOf("王明", "李华", "孙丽"), activity.names())
        val first = texts(activity.doctorList.getChildAt(0))
        val second = texts(activity.doctorList.getChildAt(1))
        // The first two rows show different title, online state, speciality and action button, so
        // both variants of a row are checked.
        assertTrue(first.containsAll(listOf("主任医师", "在线", "擅长：眼科", "从事眼科临床工作二十余年，擅长白内障与青光眼诊治。", "图文问诊")))
        assertTrue(second.containsAll(listOf("副主任医师", "离线", "擅长：儿科", "立即预约")))

        // The department filter must start the picker with request code 1478. The chosen
        // department is added after the region in the filter text.
        activity.pick(activity.departmentFilter, 1478, "眼科")
        waitFor("Beijing's eye doctors") { activity.count() == 2 && activity.names() == listOf("王明", "孙丽") }
        assertEquals("当前筛选条件: 北京,眼科", activity.filterTv.text.toString())

        activity.clearFilter.performClick()
        // Clearing hides the filter bar and reloads unfiltered, giving the five-row first page
        // seen in the next test.
        waitFor("every doctor") { activity.filterLayout.visibility == View.GONE && activity.count() == 5 }

        // The first row's right button opens that doctor's detail, and id 1 ties the row to its
        // data.
        activity.doctorList.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.rightBtn).performClick()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(DoctorDetailActivity::class.java.name, next.component!!.className)
        assertEquals(1, next.getIntExtra("id", 0))
    }

    @Test
    fun pagesRefreshAndRegionAndHospitalPickers() {
        signIn()
        val activity = launch(SearchDoctorActivity::class.java)
        waitFor("the first page") { activity.count() == 5 && activity.names().isNotEmpty() }
        assertEquals(View.GONE, activity.filterLayout.visibility)

        // Load-more needs the list at its end, so the test scrolls and waits until the list cannot
        // scroll further down before pulling up.
        activity.doctorList.scrollToPosition(4)
        waitFor("the list end") { !activity.doctorList.canScrollVertically(1) }
        activity.pull(-300f)
        // The second page adds two rows: 5 + 2 = 7.
        waitFor("the second page") { activity.count() == 7 }
        activity.doctorList.scrollToPosition(6)
        waitFor("the list end") { !activity.doctorList.canScrollVertically(1) }
        activity.pull(-300f)
        // A further pull with no more data only answers with this toast.
        waitFor("the end") { toast() == "没有更多数据了" }
        activity.doctorList.scrollToPosition(0)
        waitFor("the list top") { !activity.doctorList.canScrollVertically(-1) }
        activity.pull(300f)
        // Pulling down at the top reloads page one alone, dropping the count from 7 back to 5.
        waitFor("the first page again") { activity.count() == 5 }

        // The region picker uses code 1234 and the hospital picker 5678. The hospital pick narrows
        // Shanghai to two doctors and is appended to the filter text.
        activity.pick(activity.regionFilter, 1234, "上海")
        waitFor("Shanghai") { activity.filterTv.text.toString() == "当前筛选条件: 上海" }
        activity.pick(activity.hospitalFilter, 5678, "上海仁和医院")
        waitFor("the hospital's doctors") { activity.count() == 2 && activity.names() == listOf("张伟", "刘洋") }
        assertEquals("当前筛选条件: 上海,上海仁和医院", activity.filterTv.text.toString())
    }

    @Test
    fun emptyFirstPageAndFailureKeepTheirViews() {
        signIn()
        val activity = launch(SearchDoctorActivity::class.java)
        waitFor("the first page") { activity.count() == 5 }
        activity.searchFor("无此人")
        // A keyword with no match leaves only the empty text in the state layout.
        waitFor("the empty view") { texts(activity.stateLayout).filter { it.isNotEmpty() } == listOf("无数据") }

        // a search still running is dropped when another starts
        activity.searchFor("李")
        // 李 is still loading when 王 starts. The wait and then five 100 ms main-looper idles give
        // the older answer time to arrive, and the list must still hold only the newer result.
        activity.searchFor("王")
        waitFor("the newer search's doctors") { activity.names() == listOf("王明") }
        repeat(5) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle() }
        assertEquals(listOf("王明"), activity.names())

        // A non-numeric id in the server data makes the repeated search fail, and only the error
        // text is shown.
        server.data().getAsJsonArray("doctors")[0].asJsonObject.addProperty("id", "x")
        activity.searchFor("王")
        waitFor("the error view") { texts(activity.stateLayout).filter { it.isNotEmpty() } == listOf("数据错误") }
    }
}
