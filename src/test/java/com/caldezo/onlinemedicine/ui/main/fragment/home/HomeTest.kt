/*
 * Tests the home tab of the main screen, with Robolectric shadows standing in for the platform. It
 * covers the ad banner, the paged hot-doctor list and its empty and error states, region choice by
 * location fix or by the city picker, and the shortcut buttons. Each test signs in, launches
 * MainActivity through openHome and finds the HomeFragment by its tag. Server data is edited
 * before the launch, so the first load already sees the change. Started activities are read from
 * the application shadow's queue, and pull-up gestures are built by hand against the refresh
 * layout.
 */
package com.caldezo.onlinemedicine.ui.main.fragment.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.caldezo.onlinemedicine.AppTest
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.ui.common.BrowserActivity
import com.caldezo.onlinemedicine.ui.consult.doctor.DoctorDetailActivity
import com.caldezo.onlinemedicine.ui.main.MainActivity
import com.caldezo.onlinemedicine.ui.picker.PickerActivity
import com.caldezo.onlinemedicine.ui.search.SearchActivity
import com.caldezo.onlinemedicine.ui.search.doctor.SearchDoctorActivity
import com.caldezo.onlinemedicine.ui.user.cases.EditCasesActivity
import com.caldezo.onlinemedicine.ui.user.report.MyReportActivity
import com.caldezo.onlinemedicine.utils.AppConfig
import kotlinx.android.synthetic.main.fragment_home.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class HomeTest : AppTest() {

    /**
     * This is a getter, so each use reads the current application instead of one captured when the
     * test object was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The four permissions are granted together where a test needs location to work without the
     * permission request.
     */
    private val permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
    )

    private fun home(main: MainActivity) = main.supportFragmentManager.findFragmentByTag("main_tab_0") as HomeFragment

    private fun openHome(): Pair<MainActivity, HomeFragment> {
        signIn()
        val main = launch(MainActivity::class.java)
        return main to home(main)
    }

    /** The rows of the hot doctor list as shown: "name level department" and hospital. */
    private fun rows(home: HomeFragment) = texts(home.doctorList)

    private fun nextStarted(): Intent {
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so the intent is kept in next while
        // polling; a second read would return the following intent or null.
        waitFor("an activity to start") { shadowOf(app).nextStartedActivity.also { next = it } != null }
        return next!!
    }

    /** A finger pulling the list up from the middle of [layout], once the content is scrolled to its end. */
    private fun pullUp(layout: ViewGroup) {
        (layout.getChildAt(0) as NestedScrollView).run { scrollTo(0, getChildAt(0).height) }
        val x = layout.width / 2f
        val y = layout.height / 2f
        val t = SystemClock.uptimeMillis()
        // DOWN at the centre, then two MOVEs reaching 300 px above it, then UP there. All events
        // share one downTime and eventTime.
        for ((action, dy) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to -100f,
            MotionEvent.ACTION_MOVE to -300f, MotionEvent.ACTION_UP to -300f)) {
            val event = MotionEvent.obtain(t, t, action, x, y + dy, 0)
            layout.dispatchTouchEvent(event)
            event.recycle()
        }
    }

    private fun locate(lat: Double, lng: Double) {
        val manager = app.getSystemService(LocationManager::class.java)
        // The fix is handed to the shadow location manager as a network-provider location.
        shadowOf(manager).simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply {
            latitude = lat
            longitude = lng
        })
    }

    @Test
    fun bannerShowsHomeAdsAndTapOpensTheLink() {
        val (_, home) = openHome()
        waitFor("the home ads") { home.bannerView.itemCount == 2 }
        val pager = home.bannerView.viewPager as ViewGroup
        // Clicks the first banner page that has a click listener, whichever ad that is. The
        // expected link is then picked by the banner's currentItem.
        val page = (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.hasOnClickListeners() }
        page.performClick()
        val next = nextStarted()
        assertEquals(BrowserActivity::class.java.name, next.component!!.className)
        val links = listOf("/files/ad1.html", "/files/ad2.html")
        // The expected URL is the server base with everything from /index.php onward dropped,
        // followed by the ad's file path.
        assertEquals(server.baseUrl().substringBefore("/index.php") + links[home.bannerView.currentItem], next.getStringExtra("url"))
    }

    @Test
    fun hotDoctorsLoadPageByPageAndOpenTheDetail() {
        val (_, home) = openHome()
        // The sizes count texts, two for each shown row. The location test confirms this: four
        // texts there go with an item count of 2.
        waitFor("the first page") { rows(home).size == 10 }
        assertEquals(listOf("王明 主任医师 眼科", "北京明光眼科医院"), rows(home).take(2))
        // the home layout offers no pull-down
        assertFalse(home.refreshLayout.autoRefresh())

        pullUp(home.refreshLayout)
        waitFor("the second page") { rows(home).size == 12 }
        assertEquals(listOf("赵敏 副主任医师 皮肤科", "杭州清心医院"), rows(home).takeLast(2))
        pullUp(home.refreshLayout)
        waitFor("the end of the list") { toast() == "没有更多数据" }
        assertEquals(12, rows(home).size)

        // The click goes to cardView inside the row, not to the row itself, and row 1 is expected
        // to open the doctor with id 2.
        home.doctorList.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.cardView).performClick()
        val next = nextStarted()
        assertEquals(DoctorDetailActivity::class.java.name, next.component!!.className)
        assertEquals(2, next.getIntExtra("id", 0))
    }

    @Test
    fun emptyFirstPageFailedPagesAndNoDoubledReload() {
        val doctors = server.data().getAsJsonArray("doctors")
        // With no doctor marked hot, the first page comes back empty and the state layout shows
        // its empty text.
        doctors.forEach { it.asJsonObject.addProperty("is_hot", 0) }
        var home = openHome().second
        waitFor("the empty view") { texts(home.stateLayout).contains("暂无热门医生推荐") }

        // a failed first page keeps its error view
        doctors.forEach { it.asJsonObject.addProperty("is_hot", 1) }
        // A string where the numeric id is expected is what makes the first page fail here.
        doctors[0].asJsonObject.addProperty("id", "x")
        home = openHome().second
        waitFor("the error view") { texts(home.stateLayout).contains("获取热门医生列表失败") }

        // a failed later page tells so, not that the list has ended
        doctors[0].asJsonObject.addProperty("id", 1)
        // The first doctor's id is restored and the doctor at index 5 is broken instead. The test
        // expects the first page to load and only the pulled-up page to fail.
        doctors[5].asJsonObject.addProperty("id", "x")
        home = openHome().second
        waitFor("the first page") { rows(home).size == 10 }
        pullUp(home.refreshLayout)
        waitFor("the failure") { toast() == "获取热门医生列表失败" }
    }

    @Test
    fun locationSetsTheRegionAndReloadsItsDoctors() {
        // Granting before launch lets the fragment use location without asking.
        shadowOf(app).grantPermissions(*permissions)
        val (_, home) = openHome()
        waitFor("all regions' hot doctors") { rows(home).size == 10 }
        // The test server is expected to map this fix to region id 1 and its name.
        locate(39.91, 116.40)
        waitFor("the region label") { home.locationLayout.text.toString() == "北京" }
        assertEquals("北京", AppConfig.regionName)
        assertEquals(1, AppConfig.regionId)
        waitFor("Beijing's hot doctors, once each") {
            rows(home) == listOf("王明 主任医师 眼科", "北京明光眼科医院", "李华 副主任医师 儿科", "北京明光眼科医院")
        }
        // Two items for four texts means the reload replaced the list instead of appending to it
        // or loading it twice.
        assertEquals(2, home.doctorList.adapter!!.itemCount)
    }

    @Test
    fun deniedPermissionOrLocationOffToasts() {
        val (main, _) = openHome()
        // No permissions are granted here, so the fragment requests them, and the shadow records
        // the request instead of showing a dialog.
        waitFor("the permission request") { shadowOf(main).lastRequestedPermission != null }
        val request = shadowOf(main).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        // Answers the recorded request as if every permission were denied, delivering the result
        // straight to the activity.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        waitFor("the denial") { toast() == "缺少部分权限，可能无法正常使用部分功能" }

        shadowOf(app).grantPermissions(*permissions)
        // Permissions are granted but location is switched off, so the next launch must report
        // that no location is available.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(false)
        openHome()
        waitFor("no location") { toast() == "无法获取位置信息" }
    }

    @Test
    fun pickedCitySetsTheRegionAndReloads() {
        val (main, home) = openHome()
        waitFor("all regions' hot doctors") { rows(home).size == 10 }
        home.locationLayout.performClick()
        // The shadow records the startActivityForResult call. Clearing the queue afterwards keeps
        // that intent from being read by a later check.
        val request = shadowOf(main).nextStartedActivityForResult
        shadowOf(app).clearNextStartedActivities()
        // The picker is launched by hand with the recorded intent, and its result is passed back
        // with receiveResult, standing in for the platform's round trip.
        val picker = launch(PickerActivity::class.java, request.intent)
        val cities = picker.findViewById<RecyclerView>(R.id.cityList)
        waitFor("the city list") { texts(cities).contains("北京") }
        (0 until cities.childCount).map { cities.getChildAt(it) }.first { texts(it) == listOf("北京") }.performClick()
        assertTrue(picker.isFinishing)
        shadowOf(main).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)

        waitFor("the region label") { home.locationLayout.text.toString() == "北京" }
        assertEquals(1, AppConfig.regionId)
        waitFor("Beijing's hot doctors") {
            rows(home) == listOf("王明 主任医师 眼科", "北京明光眼科医院", "李华 副主任医师 儿科", "北京明光眼科医院")
        }
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
    }

    @Test
    fun shortcutsOpenTheirScreensOrToast() {
        val (_, home) = openHome()
        // nextStarted is read after every click, so the intents line up one to one with the
        // buttons, in order.
        val opened = listOf(home.search, home.selectDoctor, home.eyeCasesBtn, home.getReport).map {
            it.performClick()
            nextStarted()
        }
        assertEquals(listOf(SearchActivity::class.java, SearchDoctorActivity::class.java, EditCasesActivity::class.java,
            MyReportActivity::class.java).map { it.name }, opened.map { it.component!!.className })
        assertEquals("eye", opened[2].getStringExtra("type"))
        for (button in listOf(home.guahaoBtn, home.fastConsultation, home.consultationPro, home.multiConsultation, home.shop)) {
            // Clears earlier toasts, so toast() shows this button's message.
            ShadowToast.reset()
            button.performClick()
            assertEquals("正在优化中", toast())
        }
    }
}
