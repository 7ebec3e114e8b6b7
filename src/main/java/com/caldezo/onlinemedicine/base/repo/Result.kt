/*
 * Models a load as idle, loading, failed or succeeded; the companion factories return the base
 * type, so callers get Result<T> without casting.
 */
package com.caldezo.onlinemedicine.base.repo

sealed class Result<out T> {

    /**
     * Idle and Loading are single objects typed Result<Nothing>, which covariance lets stand for
     * any Result<T>.
     */
    object Idle : Result<Nothing>()
    object Loading : Result<Nothing>()
    data class Failure(val error: Throwable) : Result<Nothing>()
    data class Success<out T>(val data: T) : Result<T>()


    companion object {

        fun <T> success(result: T): Result<T> {
            return Success(result)
        }

        fun <T> idle(): Result<T> {
            return Idle
        }

        fun <T> loading(): Result<T> {
            return Loading
        }

        fun <T> failure(error: Throwable): Result<T> {
            return Failure(error)
        }
    }
}
