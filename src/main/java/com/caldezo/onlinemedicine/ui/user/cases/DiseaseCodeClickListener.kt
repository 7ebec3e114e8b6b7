/*
 * Opens the in-app browser screen so the user can choose a disease type, after a throttled tap on
 * the disease code row. It passes title, url and args extras and waits for a result with request
 * code 888.
 */
package com.caldezo.onlinemedicine.ui.user.cases

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Checkable
import com.allen.library.SuperTextView
import com.caldezo.onlinemedicine.ext.getLastClickTime
import com.caldezo.onlinemedicine.ext.setLastClickTime
import com.caldezo.onlinemedicine.ui.common.BrowserActivity

internal class DiseaseCodeClickListener(
    private val target: View,
    private val time: Long,
    private val activity: EditCasesActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        val t = System.currentTimeMillis()
        if (t - getLastClickTime(target) > time || target is Checkable) {
            setLastClickTime(target, t)
            target as SuperTextView

            val intent = Intent(activity as Context, BrowserActivity::class.java)
            intent.putExtra("title", "选择疾病类型")
            intent.putExtra("url", "http://www.clinic-portal.example/h5/#/diseaseCode")
            // When caseDetail is null, both safe calls give null and the template writes the text
            // "null", as in disease_code=null&disease_title=null.
            intent.putExtra("args", "disease_code=${activity.caseDetail?.diseaseCode}&disease_title=${activity.caseDetail?.diseaseTitle}")
            // The value 888 must match the request code the activity checks in onActivityResult to
            // read the chosen disease.
            activity.startActivityForResult(intent, 888)
        }
    }

}
