/*
 * Holds a nullable list of departments from a search response.
 */
package com.caldezo.onlinemedicine.model.common

import com.caldezo.onlinemedicine.model.network.bean.SearchResultResp

data class DepartmentItem(val dataList: List<SearchResultResp.Department>?)
