/*
 * Deletes the long-pressed image by removing its item from the view holder's model, then closes
 * the confirm dialog.
 */
package com.caldezo.onlinemedicine.ui.user.cases

import android.content.DialogInterface

internal class ImgDeleteClickListener(private val parent: ImgLongClickListener) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        parent.viewHolder.model.removeImg(parent.item)
        di.dismiss()
    }
}
