/*
 * One-shot UI state for the article screen; each emission sets only its event's fields, leaving
 * the rest at defaults.
 */
package com.caldezo.onlinemedicine.ui.main.fragment.article

import com.caldezo.onlinemedicine.model.network.bean.ArticleListResp

data class ArticleViewSate(
    val isLoading:Boolean = false,
    val error: Throwable? = null,
    val categoryUpdate:Boolean = false,
    val currentCid:Int? = null,
    val newData:List<ArticleListResp.Data>? = null
)
