/*
 * Tests the city picker fragment inside PickerActivity, opened with a code extra of 1234. It
 * covers the hot city grid, the letter-sorted list with section headers, jumping through the side
 * index bar, and re-locating to fill in the current city. The long list is compared only as far as
 * its rows are laid out, hence take(shown.size).
 */
package com.caldezo.onlinemedicine.ui.picker.fragment.city

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.MotionEvent
import androidx.recyclerview.widget.LinearLayoutManager
import com.caldezo.onlinemedicine.AppTest
import com.caldezo.onlinemedicine.ui.picker.PickerActivity
import com.caldezo.onlinemedicine.utils.AppConfig
import kotlinx.android.synthetic.main.fragment_city_picker.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class CityPickerTest : AppTest() {

    private fun openPicker(): CityPickerFragment {
        val app = RuntimeEnvironment.getApplication()
        val picker = launch(PickerActivity::class.java, Intent(app, PickerActivity::class.java).putExtra("code", 1234))
        // single() fails unless the activity holds exactly one CityPickerFragment.
        return picker.supportFragmentManager.fragments.filterIsInstance<CityPickerFragment>().single()
    }

    @Test
    fun hotGridAndLetterListWithSectionsAndIndex() {
        val picker = openPicker()
        waitFor("both lists") { texts(picker.hotCityList).size == 4 && texts(picker.cityList).isNotEmpty() }
        assertEquals(listOf("北京", "上海", "广州", "杭州"), texts(picker.hotCityList))
        val shown = texts(picker.cityList)
        assertEquals(6, picker.cityList.adapter!!.itemCount)
        assertEquals(listOf("北京", "成都", "广州", "杭州", "上海", "深圳").take(shown.size), shown)
        // a section header above the first city of each letter only
        val manager = picker.cityList.layoutManager as LinearLayoutManager
        // The first five cities each start a new letter and get a header. The sixth shares its
        // letter with the fifth, so its decoration height is 0.
        assertEquals(listOf(72, 72, 72, 72, 72, 0).take(shown.size),
            (0 until shown.size).map { manager.getTopDecorationHeight(picker.cityList.getChildAt(it)) })

        // touching "G" on the index bar brings 广州 to the top
        val bar = picker.sideIndexBar
        // The bar is treated as 26 equal letter slots. 6.5 slots down is the middle of the seventh
        // slot, G.
        val y = bar.height / 26f * 6.5f
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(t, t, action, bar.width / 2f, y, 0)
            bar.dispatchTouchEvent(event)
            event.recycle()
        }
        // Position 2 is the first city under G in the list order asserted above.
        waitFor("the scroll") { manager.findFirstVisibleItemPosition() == 2 && texts(picker.cityList).first() == "广州" }
    }

    @Test
    fun reLocateFillsTheCurrentLocation() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val picker = openPicker()
        picker.reLocation.performClick()
        // The locating text appears at once on the tap, before any fix arrives.
        assertEquals("当前定位：正在定位", picker.currentLocation.text.toString())
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 31.2; longitude = 121.5 })
        waitFor("the located city") { picker.currentLocation.text.toString() == "当前定位：上海" }
        // The fix is expected to resolve to the shown city and to region id 2.
        assertEquals(2, AppConfig.regionId)
    }
}
