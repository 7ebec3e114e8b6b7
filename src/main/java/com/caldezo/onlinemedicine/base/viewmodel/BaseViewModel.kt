package com.caldezo.onlinemedicine.base.viewmodel

import androidx.lifecycle.ViewModel
import com.uber.autodispose.ScopeProvider
import io.reactivex.CompletableSource
import io.reactivex.subjects.CompletableSubject

/**
 * Base of every view model. It is its own AutoDispose scope: subscriptions bound with
 * autoDisposable(this) are disposed when the view model is cleared.
 */
open class BaseViewModel : ViewModel(), ScopeProvider {

    /**
     * Completes once, in onCleared; a subscription bound after that is disposed at once.
     */
    private val clearedSignal = CompletableSubject.create()

    override fun requestScope(): CompletableSource = clearedSignal

    override fun onCleared() {
        super.onCleared()
        clearedSignal.onComplete()
    }
}
