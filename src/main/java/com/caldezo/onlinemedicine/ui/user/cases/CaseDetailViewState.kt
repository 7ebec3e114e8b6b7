package com.caldezo.onlinemedicine.ui.user.cases

import com.caldezo.onlinemedicine.model.network.bean.CasesDetailResp

/**
 * A null isAdd means no append result yet, which is different from a false failure.
 */
data class CaseDetailViewState(
    /**
     *  需要刷新病例列表
     */
    val refresh: Boolean = false,

    /**
     * 是否追加病例成功
     */
    val isAdd: Boolean? = null,

    /**
     * 详细信息实体类
     */
    val data: CasesDetailResp? = null,

    /**
     * 异常
     */
    val toast: String? = null
)
