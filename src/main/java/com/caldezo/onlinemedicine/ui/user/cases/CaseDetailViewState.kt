package com.caldezo.onlinemedicine.ui.user.cases

import com.caldezo.onlinemedicine.model.network.bean.CasesDetailResp

/**
 * A null summitSuccess means no append result yet, which is different from a false failure.
 */
data class CaseDetailViewState(
    /**
     *  需要刷新病例列表
     */
    val needRefresh: Boolean = false,

    /**
     * 是否追加病例成功
     */
    val summitSuccess: Boolean? = null,

    /**
     * 详细信息实体类
     */
    val detailResp: CasesDetailResp? = null,

    /**
     * 异常
     */
    val msg: String? = null
)
