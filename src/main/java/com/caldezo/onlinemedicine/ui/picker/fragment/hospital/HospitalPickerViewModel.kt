/*
 * Loads hospitals or, given a hospital id, that hospital's departments from HospitalRepo into a
 * list that backs a MultiTypeAdapter. fetchHospitalList converts the response and ties the
 * subscription to this view model through AutoDispose. On success it replaces the list and
 * refreshes the adapter; on failure it shows a toast.
 */
package com.caldezo.onlinemedicine.ui.picker.fragment.hospital

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.caldezo.onlinemedicine.base.repo.Result
import com.caldezo.onlinemedicine.base.viewmodel.BaseViewModel
import com.caldezo.onlinemedicine.ext.dataConvert
import com.caldezo.onlinemedicine.ext.toast
import com.caldezo.onlinemedicine.model.network.bean.HospitalResp
import com.caldezo.onlinemedicine.utils.AppConfig
import com.uber.autodispose.AutoDispose
import me.drakeet.multitype.MultiTypeAdapter

class HospitalPickerViewModel(
    private val hospitalRepo: HospitalRepo
) : BaseViewModel() {

    private val hospitalAdapter: MultiTypeAdapter = MultiTypeAdapter()
    private var hospitalList = mutableListOf<HospitalResp>()

    val adapter get() = hospitalAdapter
    /**
     * A read-only view of the same list the adapter is notified about, so it changes in place
     * after each successful fetch.
     */
    val dataList: List<HospitalResp> get() = hospitalList

    fun fetchHospitalList(hid: Int? = null) {
        // A null hid asks for hospitals, filtered by region only when AppConfig.regionId is
        // positive: regionId 0 fetches the unfiltered list, while hid 12 fetches the departments
        // of hospital 12.
        val task = when (hid) {
            null -> {
                if (AppConfig.regionId > 0) hospitalRepo.getHospitalList(AppConfig.regionId)
                else hospitalRepo.getHospitalList()
            }

            else -> hospitalRepo.getDepartmentList(hid)
        }
        // AutoDispose disposes the subscription according to the scope this view model provides,
        // so results are not delivered after that scope ends.
        task.dataConvert()
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe {
                when (it) {
                    is Result.Success -> {
                        // Results replace the list, so a fetch for a recreated view does not
                        // repeat the rows.
                        hospitalList.clear()
                        hospitalList.addAll(it.data)
                        hospitalAdapter.notifyDataSetChanged()
                    }

                    is Result.Failure -> toast(it.error.message)
                }
            }

    }

    class Factory(private val hospitalRepo: HospitalRepo) : ViewModelProvider.Factory {
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            // Builds a HospitalPickerViewModel whatever modelClass asks for, so the unchecked cast
            // holds only when that class is requested.
            return HospitalPickerViewModel(hospitalRepo) as T
        }
    }

}
