/*
 * Immutable data for the user-center screen; its zero-count defaults fill the fields the failure
 * path leaves out.
 */
package com.caldezo.onlinemedicine.ui.main.fragment.usercenter

data class UserCenterViewState(
        val avatar: String? = "",
        val nickName: String? = null, val waitPayCount: Int = 0, val waitDiagnoseCont: Int = 0,
        val waitConfirmCount: Int = 0
)
