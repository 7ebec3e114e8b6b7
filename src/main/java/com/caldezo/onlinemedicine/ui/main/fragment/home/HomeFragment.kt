/*
 * Drives the home screen: it wires the shortcut buttons to navigation or a placeholder toast,
 * shows banner ads, and pages through a hot-doctor list loaded by HomeViewModel. The list is paged
 * with two shared fields: currentPage, which starts at 1 and advances only after a non-empty page
 * is appended, and hotDoctorList, which backs the adapter. Once all requested permissions are
 * granted, a location fix goes to model.getRegion. A city picked in PickerActivity is written to
 * AppConfig and posted to regionState. The regionState observer then resets paging and reloads
 * from page 1.
 */
package com.caldezo.onlinemedicine.ui.main.fragment.home

import android.Manifest
import android.app.Activity
import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import android.content.Intent

import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.base.repo.Result
import com.caldezo.onlinemedicine.base.view.BaseFragment
import com.caldezo.onlinemedicine.ext.go2Activity
import com.caldezo.onlinemedicine.ext.lastClickTime
import com.caldezo.onlinemedicine.ext.openUrl
import com.caldezo.onlinemedicine.ext.toast
import com.caldezo.onlinemedicine.model.network.bean.AdResp
import com.caldezo.onlinemedicine.model.network.bean.DoctorFilterResp
import com.caldezo.onlinemedicine.ui.consult.doctor.DoctorDetailActivity
import com.caldezo.onlinemedicine.ui.picker.PickerActivity
import com.caldezo.onlinemedicine.ui.search.SearchActivity
import com.caldezo.onlinemedicine.ui.search.doctor.SearchDoctorActivity
import com.caldezo.onlinemedicine.ui.user.cases.EditCasesActivity
import com.caldezo.onlinemedicine.ui.user.report.MyReportActivity
import com.caldezo.onlinemedicine.ui.widget.CircleImageView
import com.caldezo.onlinemedicine.utils.AppConfig
import com.caldezo.onlinemedicine.utils.LocationUtil
import com.caldezo.onlinemedicine.utils.ViewStateUtil
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.tbruyelle.rxpermissions2.RxPermissions
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.reactivex.Observable

import jp.wasabeef.recyclerview.animators.FadeInUpAnimator

import kotlinx.android.synthetic.main.fragment_home.*

import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter

import org.kodein.di.Kodein
import org.kodein.di.LazyKodein
import org.kodein.di.generic.instance

/**
 * 选择地区的请求码
 */
private const val PICK_REGION_RQ_CODE = PickerActivity.CITY_PICKER_CODE

/**
 * 防重复点击：距上次点击超过 time 毫秒（或控件可勾选）时才执行 block
 */
private inline fun <T : View> T.onSafeClick(time: Long = 800, crossinline block: (T) -> Unit) {
	setOnClickListener {
		val currentTimeMillis = System.currentTimeMillis()
		// Checkable views skip the time check and always run the block. Other views run it only
		// when more than time ms have passed: with the default 800, clicks at 0 and 500 ms run
		// once, and a third click at 900 ms runs again.
		if (currentTimeMillis - lastClickTime > time || this is Checkable) {
			lastClickTime = currentTimeMillis
			block(this)
		}
	}
}

/**
 * 首页控制器
 */
class HomeFragment : BaseFragment(), LocationListener, OnRefreshLoadMoreListener {


	/**
	 * 控制器要使用的布局id
	 */
	override val layoutId: Int = R.layout.fragment_home

	/**
	 * 依赖注入容器
	 */
	override val kodein: LazyKodein = Kodein.lazy {
		//继承父级容器的内容
		extend(parentKodein)
		//导入首页模块
		import(homeModule)
	}

	//获取ViewModel实例
	private val model: HomeViewModel by instance()

	/**
	 * Its items are set to hotDoctorList itself, so changes made to that list appear after a
	 * notify call.
	 */
	private val doctorListAdapter = MultiTypeAdapter()

	/**
	 * Number of the next page to request. Load-more sends it unchanged, so it must already point
	 * past the last appended page.
	 */
	private var currentPage = 1

	/**
	 * The adapter holds this same list object, so it is cleared and appended in place; assigning a
	 * new list would leave the adapter showing the old one.
	 */
	private var hotDoctorList: MutableList<Any> = mutableListOf()

	override fun initViews(savedInstanceState: Bundle?) {
		fixStatusViewHeight()

		initBanner()

		refreshLayout.setOnRefreshLoadMoreListener(this)

		locationLayout.onSafeClick {
			PickerActivity.start(this, PICK_REGION_RQ_CODE)
		}

		search.onSafeClick {
			go2Activity(SearchActivity::class.java)
		}

		guahaoBtn.onSafeClick {
			undoTip()
		}

		selectDoctor.onSafeClick {
			go2Activity(SearchDoctorActivity::class.java)
		}

		eyeCasesBtn.onSafeClick {
			val bundle = Bundle().apply {
				putString("type", "eye")
			}
			go2Activity(EditCasesActivity::class.java, bundle)
		}

		getReport.onSafeClick {
			go2Activity(MyReportActivity::class.java)
		}

		fastConsultation.onSafeClick {
			undoTip()
		}

		consultationPro.onSafeClick {
			undoTip()
		}

		multiConsultation.onSafeClick {
			undoTip()
		}

		shop.onSafeClick {
			undoTip()
		}

		// Only DoctorFilterResp.Data has a binder registered, so the list must hold only items of
		// that type.
		doctorListAdapter.apply {
			register(DoctorFilterResp.Data::class.java, DoctorViewHolder())
			items = hotDoctorList
		}

		doctorList.apply {
			layoutManager = LinearLayoutManager(context)

			itemAnimator = FadeInUpAnimator()

			adapter = this@HomeFragment.doctorListAdapter
		}

		model.fetchBannerData()
			.subscribe(this::onBannerDataUpdate)

		// Every doctor-page result, including loading and error states, arrives here and is
		// handled by onDoctorListDataUpdate.
		model.hotDoctorListState.observe(this, Observer {
			onDoctorListDataUpdate(it)
		})

		// Requests the first page; the response comes back through hotDoctorListState rather than
		// a return value.
		model.fetchDoctorList(currentPage)

		//权限请求结果流
		val permissionFlow: Observable<Boolean> = RxPermissions(this).request(
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION
		)

		// RxPermissions emits one Boolean that is true only when all four permissions are granted,
		// so location is requested only in that case. The subscription is tied to the fragment
		// lifecycle.
		permissionFlow.`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this))).subscribe {
			if (!it) {
				toast("缺少部分权限，可能无法正常使用部分功能")
			} else {
				LocationUtil.getLocation(this)
			}
		}

		// A region change resets paging: the list is cleared and the adapter notified before page
		// 1 is fetched, so rows from the old region don't stay visible. The posted value itself is
		// not read.
		model.regionState.observe(this) {
			locationLayout.text = AppConfig.regionName
			hotDoctorList.clear()
			doctorListAdapter.notifyDataSetChanged()
			currentPage = 1
			model.fetchDoctorList(currentPage)
		}
	}

	private fun initBanner() {
		// Tapping a banner opens the link of the AdResp bound at that position.
		bannerView.setDelegate { bgaBanner, itemView, model, position ->
			val ad = model as AdResp
			openUrl(url = ad.link)
		}
		// Loads the ad image into the img view of each item_home_banner item.
		bannerView.setAdapter { bGABanner, itemView, any, position ->
			val ad = any as AdResp
			Glide.with(itemView!!.context).load(ad.image).into(itemView.findViewById<ImageView>(R.id.img))
		}
	}

	/**
	 * Re-reads the shared AppConfig region name on every resume, so the label matches the current
	 * global value.
	 */
	override fun onResume() {
		super.onResume()
		locationLayout.text = AppConfig.regionName
	}

	override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
	}

	override fun onProviderEnabled(provider: String) {
	}

	override fun onProviderDisabled(provider: String) {
	}

	/**
	 * Each fix asks the model to resolve a region; a resulting regionState change reloads the
	 * list.
	 */
	override fun onLocationChanged(location: Location) {
		model.getRegion(location)
	}

	fun undoTip() {
		toast("正在优化中")
	}

	override fun onRefresh(refreshLayout: RefreshLayout) {
	}

	/**
	 * Since currentPage is advanced after each append, this requests the first page not yet shown.
	 */
	override fun onLoadMore(refreshLayout: RefreshLayout) {
		model.fetchDoctorList(currentPage)
	}


	/**
	 * Idle and Loading are ignored. A failure shows the error message, and success hands the whole
	 * list to the banner with its item layout.
	 */
	private fun onBannerDataUpdate(result: Result<List<AdResp>>) {
		when (result) {
			//空闲状态
			is Result.Idle -> {

			}
			//加载中
			is Result.Loading -> {

			}
			//加载失败
			is Result.Failure -> {
				toast(result.error.message)
			}
			//加载成功
			is Result.Success -> {
				bannerView.setData(R.layout.item_home_banner, result.data, null)
			}
		}
	}

	private fun onDoctorListDataUpdate(result: HomeViewState) {
		// An error is shown and ends the update, with currentPage passed along, so the error
		// display can tell a first-page failure from a later one.
		ViewStateUtil.showError(result.error, stateLayout, refreshLayout, currentPage)
		// Stops while loading or after an error, so content is shown only for a finished,
		// successful result.
		if (result.error != null || result.isLoading) {
			return
		}
		ViewStateUtil.showContent(stateLayout, refreshLayout)

		var newData = result.newData
		// An empty page does not advance currentPage, so the next load-more asks for the same page
		// again. For example, if page 3 comes back empty, currentPage stays 3.
		if (newData.isNullOrEmpty()) {
			// An empty first page means there is nothing at all, so the state layout shows an
			// empty message instead of a toast.
			if (currentPage == 1) {
				stateLayout.showErrorView("暂无热门医生推荐")
			} else {
				toast("没有更多数据")
			}
			return
		}
		// After a first page of 10 doctors, the list holds 10 items and currentPage becomes 2.
		hotDoctorList.addAll(newData)
		currentPage++
		Handler().postDelayed({
			doctorListAdapter.notifyDataSetChanged()
		}, 500)
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Only a successful result for the region request is handled.
		if (Activity.RESULT_OK == resultCode && requestCode == PICK_REGION_RQ_CODE) {
			var regionName: String? = data?.getStringExtra("regionName")
			// getIntExtra returns -1 when the extra is missing; if data itself is null, both
			// values are null.
			var regionId: Int? = data?.getIntExtra("regionId", -1)
			if (regionId == -1) {
				regionId = -1
				regionName = "未知"
			}
			AppConfig.regionName = regionName
			AppConfig.regionId = regionId!!
			// Posting triggers the regionState observer, which reloads the list for the region
			// just stored.
			model.regionState.postValue(1)
		}
	}

	/**
	 * Replaces blank name, level, department or hospital with 未知. It fills the info line from the
	 * doctor_simple_info_format string with name, level and department, in that order.
	 */
	class DoctorViewHolder : ItemViewBinder<DoctorFilterResp.Data, Holder>() {
		override fun onCreateViewHolder(
			inflater: LayoutInflater,
			parent: ViewGroup
		): Holder {
			return Holder(
				inflater.inflate(
					R.layout.item_doctor_simple_info,
					parent,
					false
				)
			)
		}

		override fun onBindViewHolder(holder: Holder, item: DoctorFilterResp.Data) {
			holder.itemView.apply {
				Glide.with(context).load(item.avatar).placeholder(R.drawable.my_content_headp_n).into(holder.avatar)
				val name = if (item.name.isNullOrEmpty()) "未知" else item.name
				val level = if (item.levelText.isNullOrEmpty()) "未知" else item.levelText
				val dept = if (item.department.isNullOrEmpty()) "未知" else item.department
				val hospital = if (item.hospital.isNullOrEmpty()) "未知" else item.hospital
				holder.doctorInfo.text =
					String.format(context.getString(R.string.doctor_simple_info_format), name, level, dept)
				holder.hospitalName.text = hospital
			}
			// Binding sets a new listener each time, replacing the old one, so a recycled card
			// opens the doctor currently bound to it.
			holder.cardView.onSafeClick {
				val bundle = Bundle().apply {
					putInt("id", item.id!!)
				}
				go2Activity(DoctorDetailActivity::class.java, bundle)
			}
		}
	}

	/**
	 * Looks up its views once when it is created, so binding does not call findViewById again.
	 */
	class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		val cardView: CardView = itemView.findViewById(R.id.cardView)
		val avatar: CircleImageView = itemView.findViewById(R.id.avatar)
		val doctorInfo: TextView = itemView.findViewById(R.id.doctorInfo)
		val hospitalName: TextView = itemView.findViewById(R.id.hospital)
	}

}
