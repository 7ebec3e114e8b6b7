/*
 * Debounced submit handler that copies the case type, the type id and the allergy and description
 * field texts into the view model's caseInfo, then asks the model to add the case.
 */
package com.caldezo.onlinemedicine.ui.user.cases

import android.view.View
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatEditText
import com.allen.library.SuperTextView
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.ext.getLastClickTime
import com.caldezo.onlinemedicine.ext.setLastClickTime

class CaseAddClickListener(private val thisSingleClick: View, private val time: Long, private val activity: EditCasesActivity): View.OnClickListener{
    override fun onClick(v: View?) {
        val currentClickTime = System.currentTimeMillis()
        //防重复点击绑定
        if ((currentClickTime - thisSingleClick.getLastClickTime()) > time
            || thisSingleClick is Checkable) {
            thisSingleClick.setLastClickTime(currentClickTime)
            val item = thisSingleClick as SuperTextView
            // All fields are written before add() so that the request sees them.
            activity.model.caseInfo.identity_type = activity.sickType.toString()
            activity.model.caseInfo.type_id =activity.type
            activity.model.caseInfo.allergy = activity.findViewById<AppCompatEditText>(R.id.allergy).text.toString()
            activity.model.caseInfo.describe =  activity.findViewById<AppCompatEditText>(R.id.describe).text.toString()
            activity.model.add()           
        }
    }
}
