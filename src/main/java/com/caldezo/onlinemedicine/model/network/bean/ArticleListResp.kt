/*
 * Gson maps a paged article-list JSON response onto these classes: the outer object carries page
 * numbering and a list of per-article entries.
 */
package com.caldezo.onlinemedicine.model.network.bean

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key missing from the JSON is read as null and callers must
 * check.
 */
data class ArticleListResp(@SerializedName("data")
                           var `data`: List<Data>?, @SerializedName("pageNum")
                           var pageNum: Int?, @SerializedName("pageSize")
                           var pageSize: Int?) {
    /**
     * One article entry; is_collection arrives as an integer rather than a boolean.
     */
    data class Data(@SerializedName("id")
                    var id: Int?, @SerializedName("title")
                    var title: String?,
                    @SerializedName("image")
                    var image: String?,
                    @SerializedName("collection_count")
                    var collectionCount: Int?,
                    @SerializedName("is_collection")
                    var isCollection: Int?,
                    @SerializedName("time")
                    var time: String?)
}
