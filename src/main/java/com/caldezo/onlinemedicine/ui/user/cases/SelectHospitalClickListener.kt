/*
 * Debounced click handler that opens BrowserActivity on a region page for choosing a hospital,
 * passing along any hospital already chosen, and waits for its result.
 */
package com.caldezo.onlinemedicine.ui.user.cases

import android.content.Intent
import android.view.View
import android.widget.Checkable
import com.allen.library.SuperTextView
import com.caldezo.onlinemedicine.ext.getLastClickTime
import com.caldezo.onlinemedicine.ext.setLastClickTime
import com.caldezo.onlinemedicine.ui.common.BrowserActivity

class SelectHospitalClickListener(private val thisSingleClick: View, private val time: Long, private val activity: EditCasesActivity): View.OnClickListener{
    override fun onClick(v: View?) {
        val currentClickTime = System.currentTimeMillis()
        //防重复点击绑定
        if ((currentClickTime - thisSingleClick.getLastClickTime()) > time
            || thisSingleClick is Checkable) {
            thisSingleClick.setLastClickTime(currentClickTime)
            val item = thisSingleClick as SuperTextView
            val intent = Intent(activity, BrowserActivity::class.java)
            intent.putExtra("title", "选择检查医院")
            intent.putExtra("url", "http://www.health-portal.example/h5/#/region")
            // Only when both name and id are set are they sent as an args string, e.g.
            // hospital_name=A&hospital_id=7.
            if(activity.model.caseInfo.hospital_name != null && activity.model.caseInfo.hospital_id != null) {
                intent.putExtra("args", "hospital_name=${activity.model.caseInfo.hospital_name}&hospital_id=${activity.model.caseInfo.hospital_id}")
            }
            // The choice comes back to the activity's onActivityResult under request code 999.
            activity.startActivityForResult(intent, 999)
        }
    }
}
