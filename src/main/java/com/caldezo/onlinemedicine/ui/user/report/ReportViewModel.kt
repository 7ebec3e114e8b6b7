/*
 * Loads a paged list of reports from the user repository's remote service, appending each page to
 * an in-memory list that a multi-type adapter displays. Progress is published as copies of the
 * last ReportListViewState through a BehaviorSubject, one per Result emitted by the request.
 * refresh clears the list, resets the page to 1 and fetches again, while fetchReportList alone
 * loads the next page. openPdf hands a preview page address to openUrl, and openPdfFile passes a
 * local PDF to an external viewer, reporting failure through pdfState. Factory builds the view
 * model around a UserRepo.
 */
package com.caldezo.onlinemedicine.ui.user.report

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.StrictMode
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.caldezo.onlinemedicine.App
import com.caldezo.onlinemedicine.base.repo.Result
import com.caldezo.onlinemedicine.base.viewmodel.BaseViewModel
import com.caldezo.onlinemedicine.ext.dataConvert
import com.caldezo.onlinemedicine.ext.openUrl
import com.caldezo.onlinemedicine.ext.toast
import com.caldezo.onlinemedicine.model.network.bean.ReportResp
import com.caldezo.onlinemedicine.ui.user.UserRepo
import com.caldezo.onlinemedicine.utils.AppConfig
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.io.File
import me.drakeet.multitype.MultiTypeAdapter

class ReportViewModel(private val repo: UserRepo) : BaseViewModel() {
    /**
     * Starts with a default state, so `.value` in fetchReportList is non-null and late subscribers
     * immediately get the latest state.
     */
    private val listViewStateSubject =
        BehaviorSubject.createDefault(ReportListViewState())

    private val dataAdapter = MultiTypeAdapter()
    private val dataList = mutableListOf<ReportResp.Data>()

    private var casesId: Int? = null

    /**
     * -1 means no case filter: initCasesId(-1) leaves casesId null for getReportList, while
     * initCasesId(7) filters by 7.
     */
    fun initCasesId(id: Int) {
        if (id == -1) {
            this.casesId = null
        } else {
            this.casesId = id
        }
    }

    /**
     * hide() stops callers from pushing states, and distinctUntilChanged drops states equal by
     * data-class equality, such as two identical loading states.
     */
    fun observeListViewState(): Observable<ReportListViewState> {
        return listViewStateSubject.hide().distinctUntilChanged()
    }

    fun adapter() = dataAdapter

    /**
     * Read-only view of the backing list, so it reflects later appends and clears.
     */
    val dateList: List<ReportResp.Data> get() = dataList

    /**
     * Clears and notifies first, so the view drops stale rows and page 1 is not appended after
     * them.
     */
    fun refresh() {
        dataList.clear()
        dataAdapter.notifyDataSetChanged()
        currentPage = 1
        fetchReportList()
    }

    /**
     * Next page to request: after pages 1 and 2 load successfully it holds 3.
     */
    private var currentPage = 1
    /**
     * Set to 1 when no installed app can open a PDF.
     */
    var pdfState = MutableLiveData<Int>()
    /**
     * Requests page currentPage, filtered by casesId when set. A null AppConfig.token makes `!!`
     * throw. The subscription is disposed along with this view model through AutoDispose.
     */
    fun fetchReportList() {
        repo.remoteSource
            .service
            .getReportList(AppConfig.token!!, currentPage, casesId)
            .dataConvert()
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe { result ->
                when (result) {
                    is Result.Success -> {
                        val state = listViewStateSubject.value
                            ?: throw NullPointerException("BehaviorSubject<${ReportListViewState::class.java}> not contain value.")
                        // A success whose inner data list is null throws here.
                        dataList.addAll(result.data.data!!)
                        dataAdapter.notifyDataSetChanged()
                        // Incremented before emitting, so the state carries the next page number,
                        // and haveData turns true once any item is held.
                        currentPage++
                        listViewStateSubject.onNext(
                            state.copy(isLoading = false, error = null, currentPage = currentPage, haveData = !dataList.isNullOrEmpty())
                        )
                    }

                    is Result.Failure -> {
                        val state = listViewStateSubject.value
                            ?: throw NullPointerException("BehaviorSubject<${ReportListViewState::class.java}> not contain value.")
                        // The list and page stay unchanged, so a retry requests the same page.
                        listViewStateSubject.onNext(
                            state.copy(isLoading = false, error = result.error, currentPage = currentPage)
                        )
                    }

                    is Result.Loading -> {
                        // Entering loading clears any previous error.
                        val state = listViewStateSubject.value
                            ?: throw NullPointerException("BehaviorSubject<${ReportListViewState::class.java}> not contain value.")
                        listViewStateSubject.onNext(
                            state.copy(isLoading = true, error = null, currentPage = currentPage)
                        )
                    }
                }
            }
    }

    /**
     * Both URLs are percent-encoded so their own '?', '&' and '=' characters cannot split the
     * query string passed with the title and page address.
     */
    fun openPdf(prePngUrl: String, pdfUrl: String, reportId: Int) {
        openUrl(
            "预览",
            "http://www.report-host.example/h5/#/pdf",
            "png_url=${Uri.encode(prePngUrl)}&pdfUrl=${Uri.encode(pdfUrl)}&report_id=$reportId"
        )
    }

    private fun openPdfFile(path: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        //7.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val builder: StrictMode.VmPolicy.Builder =
                StrictMode.VmPolicy.Builder()
            StrictMode.setVmPolicy(builder.build())
        }
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        // Needed because the activity is started from the application context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.setDataAndType(Uri.fromFile(File(path)), "application/pdf")

        try {
            App.INSTANCE.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            toast("没有相应的应用打开pdf报告")
            pdfState.value = 1
        }
    }

    /**
     * create ignores modelClass and always returns a ReportViewModel through an unchecked cast.
     */
    class Factory(private val userRepo: UserRepo): ViewModelProvider.Factory{
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            return ReportViewModel(userRepo) as T
        }

    }

}
