/*
 * Turns local files into form multipart bodies for upload, one part per file, each named after its
 * file. The image helper fixes the content type and hands off to the list builder.
 */
package com.caldezo.onlinemedicine.utils

import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

object RequestUtil {

    /**
     * 图片转multiPartBody
     */
    fun imagesToMultipartBody(key: String, files: List<File>): MultipartBody {
        return filesToMultipartBody(key, MediaType.parse("image/*")!!, files)
    }

    /**
     * 文件转multiPartBody
     */
    fun filesToMultipartBody(key: String, contentType: MediaType, files: List<File>): MultipartBody {
        val builder = MultipartBody.Builder()
        // All parts share one key. An empty list adds no parts, and OkHttp's build() then throws
        // IllegalStateException.
        for (file in files) {
            val requestBody = RequestBody.create(contentType, file)
            builder.addFormDataPart(key, file.name, requestBody)
        }
        // FORM sets the body type to multipart/form-data, which form-field parts need.
        builder.setType(MultipartBody.FORM)
        return builder.build()
    }

    /**
     * 文件转multiPartBody
     */
    fun fileToMultipartBody(key: String, contentType: MediaType, file: File): MultipartBody {
        val builder = MultipartBody.Builder()
        val requestBody = RequestBody.create(contentType, file)
        builder.addFormDataPart(key, file.name, requestBody)
        builder.setType(MultipartBody.FORM)
        return builder.build()
    }
}
