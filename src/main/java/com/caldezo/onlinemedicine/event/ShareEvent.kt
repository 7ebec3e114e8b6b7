/*
 * Immutable value holding a title and description, with optional url and image url.
 */
package com.caldezo.onlinemedicine.event

data class ShareEvent(
        val title: String,
        val description: String,
        val url: String?,
        val imageUrl: String?
)
