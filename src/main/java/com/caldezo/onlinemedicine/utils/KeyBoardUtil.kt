/*
 * Hides the soft keyboard through InputMethodManager, either for the window an EditText is in or
 * for whatever an activity currently has focused.
 */
package com.caldezo.onlinemedicine.utils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * 软键盘工具
 */
object KeyBoardUtil {

    /**
     * 收起输入框弹出的软键盘
     */
    fun hideKeybord(editText: EditText) {
        // Uses the EditText's own context to reach the input method service.
        closeKeybord(editText, editText.context)
    }

    /**
     * 关闭软键盘，通过指定的context取得输入法服务
     */
    fun closeKeybord(editText: EditText, context: Context) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Flags 0 puts no condition on the hide, such as how the keyboard was shown.
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    /**
     * 收起当前界面的软键盘，不论焦点在哪个控件上
     */
    fun hideInputMethod(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // With no focused view, the window's decor view still carries the window token.
        val view = activity.currentFocus ?: activity.window.decorView
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
