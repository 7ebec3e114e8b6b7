/*
 * Supplies reusable transformers, applied with compose, one each for Observable, Flowable and
 * Single. Each one starts the upstream work on the io scheduler and delivers its results on the
 * Android main thread.
 */
package com.caldezo.onlinemedicine.utils

import io.reactivex.FlowableTransformer
import io.reactivex.ObservableTransformer
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxSchedulers {

    /**
     * 在io线程订阅，切换到main线程观察
     */
    fun <T> observableToMain(): ObservableTransformer<T, T> {
        return ObservableTransformer { upstream ->
            upstream
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }
    }

    /**
     * 在io线程订阅，切换到main线程观察
     */
    fun <T> flowableToMain(): FlowableTransformer<T, T> {
        return FlowableTransformer { upstream ->
            upstream
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }
    }

    /**
     * 在io线程订阅，切换到main线程观察
     */
    fun <T> singleToMain(): SingleTransformer<T, T> {
        return SingleTransformer { upstream ->
            upstream
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }
    }
}
