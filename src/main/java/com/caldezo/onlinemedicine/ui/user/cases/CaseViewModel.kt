/*
 * Holds the state behind the user's case screens: a paged case list, one case's detail form, and
 * the symptom images attached to it. List fetches go through the repository and are published as
 * CaseListViewState copies on a BehaviorSubject, while detail, add, edit, upload and image removal
 * report through the detailState LiveData. The image list and casesInfo are shared state:
 * fetchCaseDetail fills both, upload adds URLs to the image list and then copies it into
 * casesInfo, and add or edit send casesInfo after the placeholder entry is removed. Every request
 * is bound to this ViewModel with AutoDispose and branches on Result.
 */
package com.caldezo.onlinemedicine.ui.user.cases

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.google.gson.Gson
import com.caldezo.onlinemedicine.base.repo.Result
import com.caldezo.onlinemedicine.base.viewmodel.BaseViewModel
import com.caldezo.onlinemedicine.ext.dataConvert
import com.caldezo.onlinemedicine.model.common.CasesInfo
import com.caldezo.onlinemedicine.model.network.bean.CaseResp
import com.caldezo.onlinemedicine.ui.user.UserRepo
import com.caldezo.onlinemedicine.utils.AppConfig
import com.caldezo.onlinemedicine.utils.RequestUtil
import com.luck.picture.lib.entity.LocalMedia
import com.orhanobut.logger.Logger
import com.uber.autodispose.AutoDispose

import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.BehaviorSubject

import java.io.File

import me.drakeet.multitype.MultiTypeAdapter

import okhttp3.MediaType

/**
 * Takes the UserRepo for the list and upload calls; detail, add and edit go straight to
 * repo.remoteSource.service.
 */
class CaseViewModel(private val repo: UserRepo) : BaseViewModel() {

    /**
     * Ignores modelClass and builds a CaseViewModel whatever class is asked for, so the unchecked
     * cast only holds when a CaseViewModel is requested.
     */
    class Factory(private val userRepo: UserRepo) : ViewModelProvider.Factory {
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            return CaseViewModel(userRepo) as T
        }
    }

    /**
     * Starts with a default CaseListViewState so a value exists from the start; each handler below
     * reads it and emits a copy, so fields not named in a copy carry over.
     */
    private val listViewStateSubject = BehaviorSubject.createDefault(CaseListViewState())
    /**
     * Each assignment replaces the whole state, so flags from an earlier result, such as refresh,
     * are not kept.
     */
    var detailState = MutableLiveData<CaseDetailViewState>()

    private val dataAdapter = MultiTypeAdapter()
    /**
     * Grows by one page per successful non-empty fetch and is emptied only by refresh.
     */
    val dataList = mutableListOf<CaseResp.Data>()

    /**
     * Next page to request, starting at 1. It moves forward only after a page returns data, so an
     * empty or failed page is asked for again on the next fetch.
     */
    private var currentPage = 1
    /**
     * The placeholder added in init stays last as long as it is not removed, because
     * fetchCaseDetail and upload both insert at index 0.
     */
    private var imgList = mutableListOf<String>()
    private var casesInfo = CasesInfo()

    init {
        // Placeholder entry shown as the "add image" button
        imgList.add("addIcon")
    }

    fun observeListViewState(): Observable<CaseListViewState> {
        // hide() hands out a read-only view, so only this class can push states.
        return listViewStateSubject.hide()
    }

    fun adapter(): MultiTypeAdapter {
        return dataAdapter
    }

    /**
     * Returns imgList itself, not a copy, so callers see later inserts and removals.
     */
    val symptomImgList: List<String> get() {
        return imgList
    }

    val caseInfo: CasesInfo get() {
        return casesInfo
    }

    /**
     * Order matters: the rows are cleared and the page reset before the fetch; otherwise page 1
     * would be appended after old rows, or a later page would be requested.
     */
    fun refresh() {
        dataList.clear()
        dataAdapter.notifyDataSetChanged()
        currentPage = 1
        fetchCaseList()
    }

    fun fetchCaseList() {
        repo.getCaseList(currentPage)
            .dataConvert()
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe(Consumer {
                when (it) {
                    is Result.Idle -> {

                    }
                    is Result.Loading -> {
                        // Loading keeps the old isListNotEmpty, so rows already shown stay visible
                        // while the next page loads.
                        val oldState = listViewStateSubject.value
                            ?: throw NullPointerException("BehaviorSubject<${CaseListViewState::class.java}> not contain value.")
                        listViewStateSubject.onNext(
                            oldState.copy(
                                loading = true,
                                error = null,
                                currentPage = currentPage
                            )
                        )
                    }

                    is Result.Failure -> {
                        // A failure leaves dataList and currentPage unchanged, so calling
                        // fetchCaseList again retries the same page.
                        val oldState = listViewStateSubject.value
                            ?: throw NullPointerException("BehaviorSubject<${CaseListViewState::class.java}> not contain value.")
                        listViewStateSubject.onNext(
                            oldState.copy(
                                loading = false,
                                error = it.error,
                                currentPage = currentPage

                            )
                        )
                    }

                    is Result.Success -> {
                        val oldState = listViewStateSubject.value
                            ?: throw NullPointerException("BehaviorSubject<${CaseListViewState::class.java}> not contain value.")
                        val data = it.data.data
                        // A null or empty page adds nothing and does not advance the page.
                        // Example: pages 1 and 2 return 10 rows each and page 3 returns none;
                        // dataList holds 20 and currentPage stays 3.
                        if (data?.isNotEmpty() == true) {
                            dataList.addAll(it.data.data!!)
                            dataAdapter.notifyDataSetChanged()
                            currentPage++
                        }
                        // isListNotEmpty looks at all rows gathered so far, not just this page, so
                        // an empty later page does not hide earlier rows.
                        listViewStateSubject.onNext(
                            oldState.copy(
                                loading = false,
                                error = null,
                                isListNotEmpty = dataList.isNotEmpty(),
                                currentPage = currentPage
                            )
                        )
                    }
                }
            })
    }

    fun fetchCaseDetail(id: Int) {
        // The token is asserted non-null here, so calling this before a token exists throws before
        // any request is made.
        repo.remoteSource.service.getCaseDetail(token = AppConfig.token!!, id = id)
            .dataConvert()
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe(Consumer {
                when (it) {
                    is Result.Idle -> {

                    }

                    is Result.Loading -> {

                    }

                    is Result.Failure -> {
                        detailState.value = CaseDetailViewState(isAdd = false, toast = it.error.message)
                    }

                    is Result.Success -> {
                        // Each symptom is inserted at index 0, which reverses their order ahead of
                        // the placeholder: symptoms [a, b] give [b, a, addIcon]. Entries already
                        // in imgList are kept, so calling this twice adds the symptoms twice.
                        it.data.symptom?.forEach { symptom ->
                            imgList.add(0, symptom)
                        }
                        // casesInfo is replaced, not merged, so anything set on it before the
                        // detail arrives is lost.
                        casesInfo = CasesInfo.initWithRemote(it.data)
                        detailState.value = CaseDetailViewState(data = it.data)
                    }
                }
            })
    }

    fun add() {
        Logger.d(casesInfo)
        // When validation fails, no request is made and only the fill-in prompt toast is posted.
        if (casesInfo.valid()) {
            // The placeholder gets into symptomImgList when upload copies imgList over it, so it
            // is removed before sending.
            casesInfo.symptomImgList?.removeAll { it == "addIcon" }
            // Each URL loses the fixed server prefix minus its trailing slash, so the stored path
            // keeps its leading '/'. URLs that do not start with that prefix pass through
            // unchanged.
            casesInfo.symptomImgList = casesInfo.symptomImgList?.map {
                it.removePrefix("http://www.case-server.example/".dropLast(1))
            }?.toMutableList()

            // The image list goes as one JSON array string in the symptom field; a null list
            // serializes as the text null.
            repo.remoteSource.service.addCases(
                token = AppConfig.token,
                identityType = casesInfo.identity_type,
                typeId = casesInfo.type_id,
                name = casesInfo.name,
                idCard = casesInfo.idCard,
                gender = casesInfo.sex,
                departmentId = casesInfo.departmentId,
                mobile = casesInfo.mobile,
                medicalHistory = casesInfo.date,
                pastMedicalHistory = casesInfo.allergy,
                birthDate = casesInfo.birthDate,
                diseaseTitle = casesInfo.disease_title,
                diseaseCode = casesInfo.disease_code,
                age = casesInfo.age,
                caseDescription = casesInfo.describe,
                symptom = Gson().toJson(casesInfo.symptomImgList),
                ga = casesInfo.ga,
                correctGa = casesInfo.correct_ga,
                birthWeight = casesInfo.birth_weight,
                thisHospitalName = casesInfo.hospital_name,
                thisHospitalNum = casesInfo.hospital_num,
                matherName = casesInfo.mather_name,
                litterIndex = casesInfo.litter_index,
                pregnancy = casesInfo.pregnancy,
                oxygen = casesInfo.oxygen,
                premature = casesInfo.premature,
                poor = casesInfo.poor,
                firstVisitDate = casesInfo.first_visit_date,
                doctor = casesInfo.doctor,
                nativePlace = casesInfo.native_place,
                birthHospitalName = casesInfo.birth_hospital_name,
                provinceId = casesInfo.province_id,
                cityId = casesInfo.city_id,
                areaId = casesInfo.area_id,
                hospitalId = casesInfo.hospital_id
            ).dataConvert()
                .`as`(AutoDispose.autoDisposable(this))
                .subscribe(Consumer {
                    Logger.d(it)
                    when (it) {
                        is Result.Idle -> {
                        }

                        is Result.Loading -> {
                        }

                        is Result.Failure -> {
                            detailState.value = CaseDetailViewState(isAdd = false, toast = it.error.message)
                        }

                        is Result.Success -> {
                            // isAdd = true is what tells the observer the save worked.
                            detailState.value = CaseDetailViewState(isAdd = true, toast = "添加成功")
                        }
                    }
                })
        } else {
            detailState.value = CaseDetailViewState(isAdd = false, toast = "请填写完整")
        }
    }

    fun edit(id: Int) {
        Logger.d(casesInfo)
        if (casesInfo.valid()) {
            // Only the placeholder is removed here; the image URLs go out as they are.
            casesInfo.symptomImgList?.removeAll { it == "addIcon" }
            // Sends the same fields as add plus the case id, and reports the result the same way.
            repo.remoteSource.service.editCases(
                token = AppConfig.token,
                id = id,
                identityType = casesInfo.identity_type,
                typeId = casesInfo.type_id,
                name = casesInfo.name,
                idCard = casesInfo.idCard,
                gender = casesInfo.sex,
                departmentId = casesInfo.departmentId,
                mobile = casesInfo.mobile,
                medicalHistory = casesInfo.date,
                pastMedicalHistory = casesInfo.allergy,
                birthDate = casesInfo.birthDate,
                diseaseTitle = casesInfo.disease_title,
                diseaseCode = casesInfo.disease_code,
                age = casesInfo.age,
                caseDescription = casesInfo.describe,
                symptom = Gson().toJson(casesInfo.symptomImgList),
                ga = casesInfo.ga,
                correctGa = casesInfo.correct_ga,
                birthWeight = casesInfo.birth_weight,
                thisHospitalName = casesInfo.hospital_name,
                thisHospitalNum = casesInfo.hospital_num,
                matherName = casesInfo.mather_name,
                litterIndex = casesInfo.litter_index,
                pregnancy = casesInfo.pregnancy,
                oxygen = casesInfo.oxygen,
                premature = casesInfo.premature,
                poor = casesInfo.poor,
                firstVisitDate = casesInfo.first_visit_date,
                doctor = casesInfo.doctor,
                nativePlace = casesInfo.native_place,
                birthHospitalName = casesInfo.birth_hospital_name,
                provinceId = casesInfo.province_id,
                cityId = casesInfo.city_id,
                areaId = casesInfo.area_id,
                hospitalId = casesInfo.hospital_id
            ).dataConvert()
                .`as`(AutoDispose.autoDisposable(this))
                .subscribe(Consumer {
                    Logger.d(it)
                    when (it) {
                        is Result.Idle -> {
                        }

                        is Result.Loading -> {
                        }

                        is Result.Failure -> {
                            detailState.value = CaseDetailViewState(isAdd = false, toast = it.error.message)
                        }

                        is Result.Success -> {
                            detailState.value = CaseDetailViewState(isAdd = true, toast = "修改成功")
                        }
                    }
                })
        } else {
            detailState.value = CaseDetailViewState(isAdd = false, toast = "请正确填写信息")
        }

    }

    /**
     * Uploads one file per request, always the first element, and calls itself again on success
     * until the caller's list is empty; the list passed in is consumed in place, and a failure
     * stops the uploads with a message. It needs at least one file, since files[0] is read first.
     * With three files there are three requests, each URL is inserted at index 0, so the last
     * upload ends up first and the "addIcon" entry stays last.
     */
    fun upload(files: MutableList<LocalMedia>) {
        // The upload body is built from compressPath, so each LocalMedia needs a compressed file
        // on disk.
        Logger.d(files[0].compressPath)
        repo.upload(
            RequestUtil.fileToMultipartBody(
                "file",
                MediaType.parse("image/*")!!,
                File(files[0].compressPath)
            )
        )
            .dataConvert()
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe(Consumer {
                when (it) {
                    is Result.Idle -> {
                    }
                    is Result.Loading -> {

                    }

                    is Result.Failure -> {
                        // The images so far stay; the files not yet sent are dropped.
                        files.clear()
                        Logger.d(it.error.message)
                        detailState.value = CaseDetailViewState(isAdd = false, toast = it.error.message)
                    }

                    is Result.Success -> {
                        // A success whose data has no URL fails the assertion here.
                        imgList.add(0, it.data.url!!)
                        // Removing the sent file is what moves the recursion on; the next call
                        // reads the new first element.
                        files.removeAt(0)
                        if (files.size <= 0) {
                            Logger.d(imgList)
                            // symptomImgList is overwritten with a full copy of imgList,
                            // placeholder included; if symptomImgList is null, nothing is copied.
                            casesInfo.symptomImgList?.clear()
                            casesInfo.symptomImgList?.addAll(imgList)
                            detailState.value = CaseDetailViewState(refresh = true)
                        } else {
                            // The next request starts only after the previous one succeeds, so
                            // uploads run one at a time in list order.
                            upload(files)
                        }
                    }
                }
            })
    }

    fun removeImgAt(position: Int) {
        // Removes by index from imgList only; casesInfo.symptomImgList keeps the entry until the
        // next completed upload copies imgList over it. An index out of range throws.
        imgList.removeAt(position)
        detailState.value = CaseDetailViewState(refresh = true)
    }

    fun removeImg(data: String) {
        // Removes the first matching URL from both lists; a URL that is not present changes
        // nothing but still posts a refresh.
        imgList.remove(data)
        casesInfo.symptomImgList?.remove(data)
        detailState.value = CaseDetailViewState(refresh = true)
    }
}
