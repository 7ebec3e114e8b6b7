/*
 * Adapts a title and two icon resource ids to the tab layout library's CustomTabEntity interface.
 */
package com.caldezo.onlinemedicine.model.common

import com.flyco.tablayout.listener.CustomTabEntity

class TabEntity(
    private val title: String,
    private val normalIconResId: Int,
    private val selectedIconResId: Int
) : CustomTabEntity {

    override fun getTabSelectedIcon(): Int = selectedIconResId
    /**
     * The unselected state uses the constructor's normal icon id.
     */
    override fun getTabUnselectedIcon(): Int = normalIconResId
    override fun getTabTitle(): String = title

}
