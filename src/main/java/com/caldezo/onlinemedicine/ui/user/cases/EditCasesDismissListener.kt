/*
 * Button handler that only dismisses its dialog; one shared object instance serves every caller.
 */
package com.caldezo.onlinemedicine.ui.user.cases

import android.content.DialogInterface

internal object EditCasesDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
