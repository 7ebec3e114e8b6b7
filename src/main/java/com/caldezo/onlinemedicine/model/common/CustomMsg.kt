/*
 * Wraps a single text message in an immutable value type.
 */
package com.caldezo.onlinemedicine.model.common

data class CustomMsg(val msg: String)
