/*
 * Button handler that only dismisses its dialog; being an object, one instance serves every
 * dialog.
 */
package com.caldezo.onlinemedicine.ui.user.cases

import android.content.DialogInterface

internal object EditCasesBirthDateDismissListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
