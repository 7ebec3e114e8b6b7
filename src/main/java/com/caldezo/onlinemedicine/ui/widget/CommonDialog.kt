/*
 * Shows a cancelable dialog with an optional title, a content text and cancel and confirm buttons,
 * all from the common_dialog layout set in onCreate. setTitle and setContentStr look views up by
 * id, so they depend on that layout already being set. Cancel clicks cancel the dialog, and
 * confirm clicks go to the optional OnConfirmClickListener. Both buttons read and write the same
 * lastClickTime, so a click on either one blocks the other for 800 ms.
 */
package com.caldezo.onlinemedicine.ui.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import com.allen.library.SuperTextView
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.ext.lastClickTime
import com.caldezo.onlinemedicine.ext.visiable

class CommonDialog : Dialog {

    private var mConfirmClickListener : OnConfirmClickListener? = null

    /**
     * A back press or a touch outside the dialog cancels it.
     */
    constructor(ctx: Context)  : super(ctx) {
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_dialog)

        // Both buttons ignore repeated clicks within 800 ms
        findViewById<SuperTextView>(R.id.cancel_button).apply {
            setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    var curClickTime = System.currentTimeMillis()
                    // Clicks at 1000 ms and then 1500 ms: the gap of 500 is not over 800, so the
                    // second is ignored; a Checkable button always passes.
                    if(curClickTime - lastClickTime > 800L || this@apply is Checkable){
                        lastClickTime = curClickTime
                        cancel()
                    }
                }
            })
        }
        findViewById<SuperTextView>(R.id.confirm_button).apply {
            setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    var curClickTime = System.currentTimeMillis()
                    if(curClickTime - lastClickTime > 800L || this@apply is Checkable){
                        lastClickTime = curClickTime
                        // The dialog stays open here, so the listener must dismiss it; with no
                        // listener the click does nothing.
                        mConfirmClickListener?.onClick(this@CommonDialog)
                    }
                }
            })
        }
    }

    fun setTitle(title:String){
        // The title view is made visible only when a title is given.
        findViewById<TextView>(R.id.title_text).visiable()
        findViewById<TextView>(R.id.title_text).setText(title)
    }

    fun setContentStr(content:String){
        findViewById<TextView>(R.id.content_text).setText(content)
    }

    /**
     * Replaces any earlier listener.
     */
    fun setConfirmClickListener(listener:OnConfirmClickListener){
        mConfirmClickListener = listener
    }

    interface OnConfirmClickListener{
        fun onClick(dialogInterface: DialogInterface)
    }
}
