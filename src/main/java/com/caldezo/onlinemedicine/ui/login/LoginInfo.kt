/*
 * Pairs a mobile number with a password as one login input.
 */
package com.caldezo.onlinemedicine.ui.login

data class LoginInfo(val mobile: String, val password: String)
