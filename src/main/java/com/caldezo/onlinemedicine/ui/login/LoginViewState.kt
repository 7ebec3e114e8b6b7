package com.caldezo.onlinemedicine.ui.login

/**
 * Each value is a full snapshot. loginInfo is set only by a successful login.
 */
data class LoginViewState(
    val isLoading: Boolean = false,
    val error: Throwable? = null,
    val loginInfo: LoginInfo? = null
)
