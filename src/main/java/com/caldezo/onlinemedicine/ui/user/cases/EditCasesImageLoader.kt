/*
 * Lets ImageWatcher load images through Glide, handing each request a fresh EditCasesImageTarget
 * that relays the result to ImageWatcher's callback.
 */
package com.caldezo.onlinemedicine.ui.user.cases

import android.content.Context
import android.net.Uri
import com.bumptech.glide.Glide
import com.github.ielse.imagewatcher.ImageWatcher

internal object EditCasesImageLoader : ImageWatcher.Loader {

    override fun load(context: Context, uri: Uri, lc: ImageWatcher.LoadCallback) {
        Glide.with(context).load(uri).into(EditCasesImageTarget(lc))
    }
}
