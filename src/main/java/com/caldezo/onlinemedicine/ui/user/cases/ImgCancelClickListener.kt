/*
 * Closes the dialog when the cancel button of the image delete dialog is pressed.
 */
package com.caldezo.onlinemedicine.ui.user.cases

import android.content.DialogInterface

internal object ImgCancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
