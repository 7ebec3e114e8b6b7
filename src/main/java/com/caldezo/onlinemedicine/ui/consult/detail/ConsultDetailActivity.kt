/*
 * Shows the details of one consultation order, picked by the integer "id" intent extra. It asks
 * the remote repository for the record, fills the order, patient and diagnosis fields, and lists
 * the symptom image names in a horizontal RecyclerView. Tapping a thumbnail opens a full-screen
 * ImageWatcher over all of the images. The watcher helper is created at the very start of
 * initViews and kept in the lateinit field, so it exists before any thumbnail can be tapped.
 */
package com.caldezo.onlinemedicine.ui.consult.detail

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.allen.library.SuperTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.github.ielse.imagewatcher.ImageWatcher
import com.github.ielse.imagewatcher.ImageWatcherHelper
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.base.repo.Result
import com.caldezo.onlinemedicine.base.view.BaseActivity
import com.caldezo.onlinemedicine.ext.dataConvert
import com.caldezo.onlinemedicine.ext.lastClickTime
import com.caldezo.onlinemedicine.ext.toast
import com.caldezo.onlinemedicine.model.network.bean.ConsultDetailResp
import com.caldezo.onlinemedicine.model.network.repo.UserRemoteRepo
import com.caldezo.onlinemedicine.ui.consult.consultModule
import com.caldezo.onlinemedicine.ui.widget.CustomToolBar
import com.caldezo.onlinemedicine.utils.AppConfig
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter

import org.kodein.di.Kodein
import org.kodein.di.LazyKodein
import org.kodein.di.generic.instance

class ConsultDetailActivity : BaseActivity(), ImageWatcherHelper.Provider {

    override val layoutId: Int = R.layout.activity_consult_detail
    /**
     * The graph reuses the parent bindings and adds consultModule. The repo delegate below
     * resolves UserRemoteRepo from this graph.
     */
    override val kodein: LazyKodein = Kodein.lazy(false) {
        extend(parentKodein)
        import(module = consultModule)
    }

    private val repo by instance<UserRemoteRepo>()
    /**
     * Holds the image names shown in the list. It is filled only after a successful response, and
     * notifyDataSetChanged then redraws the list.
     */
    private val imgList = mutableListOf<String>()
    private val imgAdapter = MultiTypeAdapter()

    override fun initViews(savedInstanceState: Bundle?) {
        // The watcher loads each full-size image through Glide and passes the finished drawable to
        // the watcher's callback.
        iwHelper = ImageWatcherHelper.with(this, object : ImageWatcher.Loader {
            override fun load(context: Context, uri: Uri, callback: ImageWatcher.LoadCallback) {
                Glide.with(context)
                    .load(uri)
                    .into(object : SimpleTarget<Drawable>() {
                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                            callback.onResourceReady(resource)
                        }
                    })
            }

        })

        findViewById<CustomToolBar>(R.id.toolBar).apply {
            setTitle("咨询详情")
        }
        // A missing extra gives -1. Any negative id shows a toast and closes the screen before the
        // list and the request are set up.
        val id = intent.getIntExtra("id", -1)
        if (id < 0) {
            toast("指定id不存在")
            finish()
            return
        }
        // Each String item is drawn by ImgViewBinder, which gets the activity so that a click can
        // reach iwHelper().
        imgAdapter.register(String::class.java, ImgViewHolder(this@ConsultDetailActivity))
        imgAdapter.items = imgList
        findViewById<RecyclerView>(R.id.picList).apply {
            layoutManager = LinearLayoutManager(
                this@ConsultDetailActivity,
                LinearLayoutManager.HORIZONTAL,
                false
            )
            adapter = imgAdapter
        }
        // AppConfig.token must be non-null, because the !! operator throws otherwise. AutoDispose
        // ties the subscription to this activity's lifecycle, so the result is dropped once the
        // activity is torn down.
        repo.service.getConsultDetail(AppConfig.token!!, id)
            .dataConvert()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe {
                when (it) {
                    is Result.Success -> {
                        val consultDetail = it.data
                        // A success whose record has a null id is handled like a missing record: a
                        // toast, then the screen closes.
                        if (consultDetail.id == null) {
                            toast("数据不存在")
                            finish()
                            return@subscribe
                        }
                        findViewById<SuperTextView>(R.id.orderNumber).setRightString(consultDetail.orderNumber)
                        findViewById<SuperTextView>(R.id.orderType).setRightString(consultDetail.typeText)
                        findViewById<SuperTextView>(R.id.orderStatus).setRightString(consultDetail.statusText)
                        findViewById<SuperTextView>(R.id.orderPrice).setRightString(consultDetail.moneyText)
                        findViewById<SuperTextView>(R.id.orderCreateTime).setRightString(consultDetail.ordersCreated)
                        // 用户病历信息
                        findViewById<SuperTextView>(R.id.sickName).setRightString(consultDetail.name)
                        findViewById<SuperTextView>(R.id.age).setRightString(consultDetail.sickAge.toString())
                        findViewById<SuperTextView>(R.id.departmentName).setRightString(consultDetail.department)
                        findViewById<SuperTextView>(R.id.doctorName).setRightString(consultDetail.doctorName)
                        findViewById<SuperTextView>(R.id.sickMobile).setRightString(consultDetail.mobile)
                        findViewById<SuperTextView>(R.id.date).setRightString(consultDetail.date)
                        findViewById<AppCompatEditText>(R.id.allergy).setText(consultDetail.allergy)
                        findViewById<AppCompatEditText>(R.id.describe).setText(consultDetail.describe)
                        // 症状图片
                        imgList.addAll(consultDetail.symptom)
                        imgAdapter.notifyDataSetChanged()
                        // 诊断
                        findViewById<AppCompatEditText>(R.id.diagnosis).setText(consultDetail.diseaseTitle)
                    }
                    is Result.Failure -> {
                        // Any failure shows the error's message and closes the screen, so no
                        // partly filled page stays open.
                        toast(it.error.message)
                        finish()
                    }
                }
            }
    }

    class ImgHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val img: ImageView = itemView.findViewById(R.id.img)
    }

    /**
     * Binds one image name to a thumbnail. The same name rules are used for both display and
     * full-screen viewing.
     */
    class ImgViewHolder(val activity: ConsultDetailActivity) : ItemViewBinder<String, ImgHolder>() {
        override fun onBindViewHolder(holder: ImgHolder, item: String) {
            with(holder.img) {
                Glide.with(holder.itemView.context)
                    .load(
                        when {
                            // The "addIcon" marker shows a bundled drawable, and a name starting
                            // with "http" is used as given. Any other name is joined to a fixed
                            // base URL, so "a.jpg" becomes that base followed by "a.jpg".
                            item == "addIcon" -> R.drawable.addimg_1x
                            item.startsWith("http") -> item
                            else -> "http://www.consult-images.example/" + item
                        }
                    )
                    .into(holder.img)
                setOnClickListener {
                    // Ignore repeated clicks within 800 ms
                    val currentTimeMillis = System.currentTimeMillis()
                    // The click goes through when more than 800 ms have passed since the value
                    // stored in lastClickTime, or when the view is Checkable. For example, with a
                    // stored time of 1000, a tap at 1500 is ignored and a tap at 1900 proceeds.
                    if ((currentTimeMillis - lastClickTime > 800) || (this is Checkable)) {
                        lastClickTime = currentTimeMillis
                        // Builds the viewer's URI list from every adapter item in order. It skips
                        // "addIcon" and resolves the other names with the same base-URL rule as
                        // the thumbnails.
                        val imgUris = mutableListOf<Uri>().apply {
                            adapterItems.forEach {
                                val string = it.toString()
                                if (string != "addIcon") {
                                    val imgUrl = if (string.startsWith("http")) string else "http://www.consult-images.example/" + string
                                    add(Uri.parse(imgUrl))
                                }
                            }
                        }
                        // The watcher opens at this holder's adapter position, within the URI list
                        // built above.
                        activity.iwHelper().show(imgUris, getPosition(holder))
                    }
                }
            }
        }

        /**
         * Each row inflates item_cases_symptom_img without attaching it to the parent, and the
         * RecyclerView then adds the row itself.
         */
        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ImgHolder {
            return ImgHolder(
                inflater.inflate(
                    R.layout.item_cases_symptom_img,
                    parent,
                    false
                )
            )
        }

    }

    /**
     * Assigned as the first step of initViews. Reading it earlier would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var iwHelper: ImageWatcherHelper

    /**
     * Used by the thumbnail click handler to open the full-screen viewer.
     */
    override fun iwHelper(): ImageWatcherHelper = iwHelper

}
