/*
 * Shows hospitals in a RecyclerView and hands the tapped one back to the host activity as a
 * result. The fragment builds a Kodein scope from its parent plus hospitalPickerModule and
 * resolves the view model from it. It then registers the item binder on the model's adapter and
 * binds the model's data list before asking the model to load hospitals. A click sets RESULT_OK
 * with the hospital's name and id, then finishes the activity.
 */
package com.caldezo.onlinemedicine.ui.picker.fragment.hospital

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.base.view.BaseFragment
import com.caldezo.onlinemedicine.ext.lastClickTime
import com.caldezo.onlinemedicine.model.network.bean.HospitalResp

import java.io.Serializable

import me.drakeet.multitype.ItemViewBinder

import org.kodein.di.Kodein
import org.kodein.di.LazyKodein
import org.kodein.di.generic.instance

/**
 * Created with newInstance, which sets its arguments; the public no-argument constructor is for
 * the framework, which restores the fragment after a configuration change.
 */
class HospitalPickerFragment : BaseFragment() {

  override val layoutId: Int = R.layout.fragment_hospital_picker

  /**
   * Lazy, so the module is imported only when model is first resolved.
   */
  override val kodein: LazyKodein = Kodein.lazy {
    extend(parentKodein)
    import(hospitalPickerModule)
  }

  private val model: HospitalPickerViewModel by instance()

  companion object {
    // A null hospitalId leaves the bundle empty, so getInt later yields 0, which initViews treats
    // as no hospital.
    fun newInstance(hospitalId: Int? = null) = HospitalPickerFragment().apply {
      arguments = Bundle().apply {
        hospitalId?.let { putInt("hid", it) }
      }
    }
  }

  /**
   * Relies on view and activity being non-null; the binder and items are set before the fetch is
   * requested.
   */
  override fun initViews(savedInstanceState: Bundle?) {
    view!!.findViewById<RecyclerView>(R.id.hospitalList).apply {
      layoutManager = LinearLayoutManager(context)
      adapter = model.adapter
    }
    model.adapter.apply {
      register(HospitalResp::class.java, HospitalViewHolder(activity!!))
      items = model.dataList
    }
    // An id of 0 means no hospital was given
    model.fetchHospitalList(arguments?.getInt("hid")?.takeIf { it != 0 })
  }

  class HospitalViewHolder(private val activity: FragmentActivity) : ItemViewBinder<HospitalResp, Holder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) = Holder(inflater.inflate(R.layout.item_city, parent, false))
    override fun onBindViewHolder(holder: Holder, item: HospitalResp) {
      holder.name.text = item.name
      val itemView = holder.itemView
      itemView.setOnClickListener {
        val currentTimeMillis = System.currentTimeMillis()
        // Ignore repeated clicks within 800 ms, except on checkable views
        if (currentTimeMillis - itemView.lastClickTime > 800L || itemView is Checkable) {
          // Only accepted clicks update the stamp, so a tap 500 ms after an accepted one is
          // dropped.
          itemView.lastClickTime = currentTimeMillis
          activity.setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("name", item.name)
            // The cast picks the Serializable overload of putExtra, which also takes a null id.
            putExtra("id", item.id as Serializable?)
          })
          activity.finish()
        }
      }
    }
  }

  class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Reuses the city item layout, whose text view is regionName.
     */
    val name: TextView = itemView.findViewById(R.id.regionName)
  }
}
