/*
 * Glide target that passes a loaded drawable to an ImageWatcher callback; only onResourceReady is
 * overridden, so the callback hears nothing of other events such as failures.
 */
package com.caldezo.onlinemedicine.ui.user.cases

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.github.ielse.imagewatcher.ImageWatcher

class EditCasesImageTarget internal constructor(private val lc: ImageWatcher.LoadCallback) : SimpleTarget<Drawable>() {
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        lc.onResourceReady(resource)
    }
}
