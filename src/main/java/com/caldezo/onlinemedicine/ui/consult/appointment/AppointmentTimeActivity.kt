/*
 * Lets the user pick one of a doctor's schedule slots and returns it to the launching screen.
 * start() opens it for a result with the doctor id, and initViews loads that doctor's detail
 * through HospitalRemoteRepo. It appends the planWeek entries to timeDataList, the same list the
 * grid adapter shows. DateViewHolder draws each cell and moves the highlight by changing
 * item.selected and the companion's selectedPosition. The confirm button reads that position back
 * to build the result intent.
 */
package com.caldezo.onlinemedicine.ui.consult.appointment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.base.repo.Result
import com.caldezo.onlinemedicine.base.view.BaseActivity
import com.caldezo.onlinemedicine.ext.dataConvert
import com.caldezo.onlinemedicine.ext.singleClick
import com.caldezo.onlinemedicine.ext.toast
import com.caldezo.onlinemedicine.model.network.bean.DoctorDetailResp.PlanWeek
import com.caldezo.onlinemedicine.model.network.repo.HospitalRemoteRepo
import com.caldezo.onlinemedicine.ui.consult.consultModule
import com.caldezo.onlinemedicine.utils.AppConfig
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import kotlinx.android.synthetic.main.activity_appointment_time.*
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter
import org.kodein.di.Kodein
import org.kodein.di.LazyKodein
import org.kodein.di.generic.instance

class AppointmentTimeActivity : BaseActivity() {
    override val layoutId: Int = R.layout.activity_appointment_time
    override val kodein: LazyKodein = Kodein.lazy {
        extend(parentKodein)
        import(consultModule)
    }

    private val repo by instance<HospitalRemoteRepo>()
    private val timeAdapter = MultiTypeAdapter()
    /**
     * This exact list object is handed to the adapter below, so the addAll in the response handler
     * plus notifyDataSetChanged is what fills the grid.
     */
    var timeDataList = mutableListOf<PlanWeek>()
    private var timeId = -1

    override fun initViews(savedInstanceState: Bundle?) {
        toolBar.setTitle("选择时间")
        // Each launch starts with nothing selected, as the freshly loaded grid shows.
        selectedPosition = -1
        timeAdapter.register(PlanWeek::class.java, DateViewHolder())
        timeAdapter.items = timeDataList
        // Seven columns means indices 0-6 form the first row, 7-13 the second, and 14 onward the
        // third. The confirm handler maps these rows to its three period labels, so index 9 falls
        // in the second row.
        timeList.layoutManager = GridLayoutManager(this, 7)
        timeList.adapter = timeAdapter

        // The default of -2 makes a missing extra fail the negative check below, so the screen
        // closes instead of querying.
        val doctorId = intent.getIntExtra("id", -2)
        if (doctorId < 0) {
            toast(this, "指定医生数据不存在")
            finish()
            return
        }
        // The token is force-unwrapped and throws when null. AutoDispose ties the subscription to
        // this activity's lifecycle.
        repo.service
            .getDoctorDetail(AppConfig.token!!, doctorId).dataConvert()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe { res ->
                if (res is Result.Failure) {
                    toast(this, res.error.message)
                    this.finish()
                } else if (res is Result.Success) {
                    // A null planWeek throws here rather than showing an empty grid.
                    timeDataList.addAll(res.data.planWeek!!)
                    timeAdapter.notifyDataSetChanged()
                }
            }

        confirm.singleClick(800) {

            if (selectedPosition<0) {
                toast(this,"尚未选择任何时间")
            } else {
                // Adapter positions index timeDataList directly because the adapter's items are
                // that same list.
                var chooseTime = timeDataList[selectedPosition]
                var amTitle = when {
                    selectedPosition < 7 -> "上午"
                    selectedPosition < 14 -> "下午"
                    else -> "晚上"
                }
                val intent = Intent()
                intent.putExtra("timeTitle", "${chooseTime.date} ${chooseTime.week} $amTitle")
                // This is the chosen PlanWeek's id, not the doctor id that came in under the same
                // key.
                intent.putExtra("id", chooseTime.id)

                setResult(Activity.RESULT_OK, intent)
                finish()
            }

        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val tvDate: TextView = view.findViewById(R.id.tvDate)
    }

    class DateViewHolder : ItemViewBinder<PlanWeek, Holder>() {
        override fun onCreateViewHolder(
            inflater: LayoutInflater,
            parent: ViewGroup
        ): Holder {
            val root = inflater.inflate(R.layout.item_doctor_plan_time, parent, false)
            return Holder(root)
        }

        override fun onBindViewHolder(holder: Holder, item: PlanWeek) {

            // With no date the cell shows only the week text. Otherwise the week text is shortened
            // by the replace and the date goes on a second line.
            if (item.date.isNullOrEmpty()) {
                holder.tvDate.text = item.week
            } else {
                holder.tvDate.text = "${item.week?.replace("星期", "周")}\n${item.date}"
            }

            if (item.selected) {
                holder.tvDate.setTextColor(Color.WHITE)
                holder.tvDate.setBackgroundResource(R.drawable.tv_plan_work_bg)
            } else {
                holder.tvDate.setTextColor(Color.BLACK)
                holder.tvDate.setBackgroundResource(R.color.white)
            }

            // Only entries whose value is true react to selection. Others get grey text, which
            // overrides the black just set, and a toast on click.
            if (item.value) {
                holder.tvDate.singleClick(800) {
                    // There are three cases: nothing selected yet, the selected cell tapped again
                    // (deselect), or a different cell tapped (move the highlight).
                    if (selectedPosition < 0) {
                        item.selected = true
                        selectedPosition = getPosition(holder)
                        adapter.notifyItemChanged(selectedPosition)
                        return@singleClick
                    }
                    if (selectedPosition == getPosition(holder)) { //重复点击一个位置
                        item.selected = false
                        adapter.notifyItemChanged(selectedPosition)
                        selectedPosition = -1
                        return@singleClick
                    }
                    //点击不同位置
                    var oldItem = adapterItems[selectedPosition] as PlanWeek
                    oldItem.selected = false
                    item.selected = true
                    // The old cell is redrawn before selectedPosition is overwritten, so both the
                    // old and the new cell refresh.
                    adapter.notifyItemChanged(selectedPosition)
                    selectedPosition = getPosition(holder)
                    adapter.notifyItemChanged(selectedPosition)
                }
            } else {
                holder.tvDate.setTextColor(Color.GRAY)
                holder.tvDate.singleClick(800) {
                    toast("非值班时间,请选择其他时间")
                }
            }
        }
    }

    companion object {
        /**
         * This is the request code the caller should match in onActivityResult.
         */
        const val CHOOSE_TIME = 852
        /**
         * Lives in the companion so the nested DateViewHolder can read and write it. It is one
         * value shared by every instance, reset by each launch; -1 means nothing is selected.
         */
        var selectedPosition = -1
        fun start(activity: Activity, doctorId: Int) {
            val intent = Intent(activity, AppointmentTimeActivity::class.java)
            intent.putExtra("id", doctorId)
            activity.startActivityForResult(intent, CHOOSE_TIME)
        }
    }
}
