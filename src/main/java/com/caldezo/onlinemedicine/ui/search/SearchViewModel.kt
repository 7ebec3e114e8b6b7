/*
 * Holds the search screen's state in a BehaviorSubject and rebuilds it from each Result that a
 * keyword search emits. search() subscribes to the remote search call, maps each Result onto a
 * copy of the current SearchViewState and pushes it into the subject. Views read the state through
 * observeViewState(). Factory lets ViewModelProviders build the view model with its SearchRepo.
 */
package com.caldezo.onlinemedicine.ui.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.caldezo.onlinemedicine.base.repo.Result
import com.caldezo.onlinemedicine.base.viewmodel.BaseViewModel
import com.caldezo.onlinemedicine.ext.dataConvert
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class SearchViewModel(private val repo: SearchRepo) : BaseViewModel() {
    /**
     * Seeded with a default state, so value holds that seed before any search and each branch
     * below can copy from it.
     */
    private val viewStateSubject = BehaviorSubject.createDefault(SearchViewState())

    fun observeViewState(): Observable<SearchViewState> {
        // hide() stops callers from pushing states. distinctUntilChanged drops equal states:
        // Loading after Idle yields an identical copy, so it is not re-emitted.
        return viewStateSubject.hide().distinctUntilChanged()
    }

    fun search(keyword: String) {
        // dataConvert turns the response into the Result stream matched below. AutoDispose ties
        // the subscription's lifetime to this view model as its scope.
        repo.remoteSource.service.search(1, keyword).dataConvert().`as`(AutoDispose.autoDisposable(this))
            .subscribe {
                when (it) {
                    is Result.Idle -> {
                        // Idle and Loading produce identical states: loading turned on, error
                        // cleared, page reset to 1.
                        val state = viewStateSubject.value
                            ?: throw NullPointerException("BehaviorSubject<${SearchViewState::class.java}> not contain value.")
                        viewStateSubject.onNext(
                            state.copy(
                                isLoading = true,
                                error = null,
                                currentPage = 1
                            )
                        )
                    }
                    is Result.Loading -> {
                        val state = viewStateSubject.value
                            ?: throw NullPointerException("BehaviorSubject<${SearchViewState::class.java}> not contain value.")
                        viewStateSubject.onNext(
                            state.copy(
                                isLoading = true,
                                error = null,
                                currentPage = 1
                            )
                        )
                    }
                    is Result.Failure -> {
                        // Failure clears the loading flag, stores the error and resets currentPage
                        // to 1 while keeping the earlier newData.
                        val state = viewStateSubject.value
                            ?: throw NullPointerException("BehaviorSubject<${SearchViewState::class.java}> not contain value.")
                        viewStateSubject.onNext(
                            state.copy(
                                isLoading = false,
                                error = it.error,
                                currentPage = 1
                            )
                        )
                    }
                    is Result.Success -> {
                        // Success replaces newData instead of appending and keeps currentPage.
                        val state = viewStateSubject.value
                            ?: throw NullPointerException("BehaviorSubject<${SearchViewState::class.java}> not contain value.")
                        viewStateSubject.onNext(
                            state.copy(
                                isLoading = false,
                                error = null,
                                newData = it.data
                            )
                        )
                    }
                }
            }
    }

    class Factory(private val searchRepo: SearchRepo) :
        ViewModelProvider.Factory {
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            // Returns a SearchViewModel whatever modelClass asks for. The unchecked cast holds
            // because the module requests only SearchViewModel::class.java through this factory.
            return SearchViewModel(searchRepo) as T
        }

    }
}
