/*
 * Lets the user pick a region and returns the choice to the calling activity. Hot regions show in
 * a four-column grid and all regions in a list with letter sections, and a side index bar scrolls
 * that list to a letter. The view model supplies both adapters and their backing lists, and
 * initViews wires them up before asking it to fetch data. Tapping relocate starts a location
 * request with this fragment as the listener. Each fix goes to model.getRegion, and the label is
 * redrawn from AppConfig.regionName when regionState emits 1.
 */
package com.caldezo.onlinemedicine.ui.picker.fragment.city

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.base.view.BaseFragment
import com.caldezo.onlinemedicine.ext.lastClickTime
import com.caldezo.onlinemedicine.model.network.bean.HotRegionResp
import com.caldezo.onlinemedicine.model.network.bean.RegionResp
import com.caldezo.onlinemedicine.ui.widget.SideIndexBar
import com.caldezo.onlinemedicine.ui.widget.decoration.SectionItemDecoration
import com.caldezo.onlinemedicine.utils.AppConfig
import com.caldezo.onlinemedicine.utils.LocationUtil
import kotlinx.android.synthetic.main.fragment_city_picker.*
import me.drakeet.multitype.ItemViewBinder
import org.kodein.di.LazyKodein
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class CityPickerFragment : BaseFragment(), SideIndexBar.OnIndexTouchedChangedListener, LocationListener {
    override val layoutId: Int = R.layout.fragment_city_picker
    /**
     * Extends the parent container and imports cityPickerModule, which has to provide the
     * CityPickerViewModel injected below.
     */
    override val kodein: LazyKodein = Kodein.lazy (false){
        extend(parentKodein)
        import(cityPickerModule)
    }

    private val model: CityPickerViewModel by instance()

    override fun initViews(savedInstanceState: Bundle?) {
        currentLocation.text = String.format(getString(R.string.location_format, AppConfig.regionName))
        with(reLocation) {
            setOnClickListener {
                // ignore repeated clicks within 800 ms
                val currentTimeMillis = System.currentTimeMillis()
                // A tap passes only if more than 800 ms have gone by since lastClickTime, or if
                // the view is Checkable. For example, a tap 500 ms after the last accepted one is
                // dropped.
                if (currentTimeMillis - lastClickTime > 800 || this is Checkable) {
                    lastClickTime = currentTimeMillis
                    updateLocation()
                }
            }
        }

        // The header text for each position comes from the firstLetter of that city item. Every
        // item in cityAdapter must therefore be a RegionResp with a non-null firstLetter, or the
        // cast or the !! throws.
        val sectionItemDecoration = SectionItemDecoration.Builder().apply {
            setBackgroundColor(ContextCompat.getColor(context!!, R.color.background))
            setHeight(72)
            setTextColor(ContextCompat.getColor(context!!, R.color.black))
            setTextSize(42)
            setListener(object : SectionItemDecoration.SectionListener{
                override fun getSectionName(position: Int): String {
                    return (model.cityAdapter.items[position] as RegionResp).firstLetter!!
                }
            })
        }.build()
        hotCityList.run {
            layoutManager = GridLayoutManager(context, 4)
            adapter = model.hotCityAdapter
        }
        cityList.run {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(sectionItemDecoration)
            adapter = model.cityAdapter
        }

        // Each item class is registered on its adapter before the model's list is assigned, so the
        // adapter can find a binder for every row.
        with(model.hotCityAdapter) {
            register(HotRegionResp::class.java, HotRegionViewHolder(activity!!))
            items = model.hotCityList
        }

        with(model.cityAdapter) {
            register(RegionResp::class.java, RegionViewHolder(activity!!))
            items = model.cityList
        }

        // Only the value 1 refreshes the label; any other value leaves it as it is.
        model.regionState.observe(this@CityPickerFragment, Observer {regionResp->
            if (regionResp == 1)
                currentLocation.text = String.format(getString(R.string.location_format, AppConfig.regionName))
        })
        sideIndexBar.setOnIndexChangedListener(this@CityPickerFragment)
        // The fetches run last, after both adapters already point at the model's lists.
        model.fetchHotCityList()
        model.fetchCityList()
    }

    /**
     * Scans cityList from the start and puts the first region whose firstLetter equals the touched
     * index at the top of the list (offset 0). If no region matches, nothing scrolls.
     */
    override fun onIndexChanged(index: String, position: Int) {
        model.cityList.forEachIndexed { i, regionResp ->
            if (regionResp.firstLetter == index) {
                (cityList.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(i, 0)
                return
            }
        }
    }

    private fun updateLocation() {
        // If LocationUtil.getLocation returns false, the label keeps its last value. Otherwise it
        // shows the in-progress text until regionState reports back.
        if (!LocationUtil.getLocation(this))
            return
        currentLocation.text = String.format(getString(R.string.location_format, "正在定位"))
    }

    /**
     * The location, which may be null, goes to the view model unchanged.
     */
    override fun onLocationChanged(location: Location?) {
        model.getRegion(location)
    }

    /**
     * LocationListener requires these callbacks. Status and provider changes cause no action here.
     */
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {

    }

    override fun onProviderDisabled(provider: String?) {

    }

    override fun onProviderEnabled(provider: String?) {

    }

    class RegionHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.regionName)
    }

    /**
     * Binds one list row to its region title. A tap sets RESULT_OK with the "regionName" and
     * "regionId" extras and then finishes the host activity. It is throttled with the same 800 ms
     * rule as the relocate button.
     */
    class RegionViewHolder(val activity: FragmentActivity):ItemViewBinder<RegionResp, RegionHolder>() {
        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RegionHolder {
            return RegionHolder(inflater.inflate(R.layout.item_city, parent, false))
        }

        override fun onBindViewHolder(holder: RegionHolder, item: RegionResp) = with(holder.itemView){
            holder.name.text = item.title
            setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - lastClickTime > 800 || this is Checkable) {
                    lastClickTime = currentTimeMillis
                    val intent = Intent()
                    intent.putExtra("regionName", item.title)
                    intent.putExtra("regionId", item.id)
                    activity.setResult(Activity.RESULT_OK, intent)
                    activity.finish()
                }
            }
        }
    }

    class HotRegionHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.regionName)
    }

    /**
     * Works like RegionViewHolder but for hot regions and the grid layout. It uses the same extra
     * keys, so the caller reads a hot pick and a list pick the same way.
     */
    class HotRegionViewHolder(val activity: FragmentActivity):ItemViewBinder<HotRegionResp, HotRegionHolder>() {
        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): HotRegionHolder {
            return HotRegionHolder(inflater.inflate(R.layout.item_hot_city, parent, false))
        }

        override fun onBindViewHolder(holder: HotRegionHolder, item: HotRegionResp) = with(holder.itemView){
            holder.name.text = item.title
            setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - lastClickTime > 800 || this is Checkable) {
                    lastClickTime = currentTimeMillis
                    val intent = Intent()
                    intent.putExtra("regionName", item.title)
                    intent.putExtra("regionId", item.id)
                    activity.setResult(Activity.RESULT_OK, intent)
                    activity.finish()
                }
            }
        }
    }
}
