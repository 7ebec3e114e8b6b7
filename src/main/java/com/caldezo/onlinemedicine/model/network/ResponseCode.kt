/*
 * Holds integer response codes as compile-time constants, inlined at each use.
 */
package com.caldezo.onlinemedicine.model.network

object ResponseCode {
    const val FAILD = 0
    const val SUCCESS = 1
    const val TOKEN_ERROR = 1000001

}
