/*
 * Reactive helpers: one turns a server response stream into a stream of Result states, routing
 * token errors into reLogin, and the other two push new values into a BehaviorSubject derived from
 * its current value.
 */
package com.caldezo.onlinemedicine.ext

import com.google.gson.JsonParseException
import com.caldezo.onlinemedicine.App
import com.caldezo.onlinemedicine.base.repo.Result
import com.caldezo.onlinemedicine.model.network.ResponseCode
import com.caldezo.onlinemedicine.model.network.bean.BaseResp
import com.caldezo.onlinemedicine.utils.RxSchedulers

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Subscribers see idle, then loading, then one success or failure, because each startWith prepends
 * in front of the previous one. Every error, including those raised here for a non-success code,
 * ends the stream as a failure item rather than onError.
 */
fun <T> Observable<BaseResp<T>>.dataConvert(): Observable<Result<T>> {
    return flatMap {
        when (it.code) {
            ResponseCode.SUCCESS -> {
                Observable.just(Result.success(it.data))
            }
            ResponseCode.TOKEN_ERROR -> {//登录失效，回到登录界面
                App.INSTANCE.reLogin()
                Observable.error(Throwable(it.msg))
            }
            else -> Observable.error(Throwable(it.msg))
        }
    }.compose(RxSchedulers.observableToMain())
        .startWith(Result.loading())
        .startWith(Result.idle())
        .onErrorReturn {
            when (it) {
                is JsonParseException -> Result.failure(Throwable("数据错误"))
                is SocketTimeoutException -> Result.failure(Throwable("连接超时"))
                is SocketException -> Result.failure(Throwable("网络错误"))
                is UnknownHostException -> Result.failure(Throwable("网络错误"))
                else -> Result.failure(it)
            }
        }
}

/**
 * Emits map applied to the current value, and throws if the subject holds none yet.
 */
inline fun <reified T> BehaviorSubject<T>.copyMap(map: (T) -> T) {
    value.let {
        if (it == null) {
            throw NullPointerException("BehaviorSubject<${T::class.java}> not contain value.")
        }
        onNext(map(it))
    }
}

/**
 * Emits each mapped item in order; an empty list emits nothing.
 */
inline fun <reified T> BehaviorSubject<T>.copyFlatMap(map: (T) -> List<T>) {
    value.let {
        if (it == null) {
            throw NullPointerException("BehaviorSubject<${T::class.java}> not contain value.")
        }
        for (ones in map(it)) {
            onNext(ones)
        }
    }
}
