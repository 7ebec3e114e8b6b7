/*
 * Edits one text field of a record on a separate screen and hands the result back to the caller.
 * start passes a field code and the current value, and the code doubles as the request code, so
 * the caller tells which field came back by requestCode and reads the new text from the "value"
 * extra. initViews picks the title, hint, input type and tip from the code and prefills the old
 * value. On confirm it checks the text against a field-specific pattern before returning RESULT_OK
 * and finishing, and fields without a rule accept any non-empty text.
 */
package com.caldezo.onlinemedicine.ui.common

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.Checkable

import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.base.view.BaseActivity
import com.caldezo.onlinemedicine.ext.lastClickTime
import com.caldezo.onlinemedicine.ext.toast
import com.caldezo.onlinemedicine.ext.visiable
import com.caldezo.onlinemedicine.utils.KeyBoardUtil
import kotlinx.android.synthetic.main.activity_edit_value.*

class EditValueActivity : BaseActivity() {

    // Each field code is also the request code used by start, so codes must stay distinct and
    // non-negative; initViews treats a negative code as invalid.
    companion object {
        const val CHANGE_TITLE = 0 //病历名称

        const val CHANGE_NAME = 1 //姓名

        const val CHANGE_PHONE = 2 //联系电话

        const val CHANGE_AGE = 3 //年龄

        const val CHANGE_ID_CARD = 4 //身份证号

        const val CHANGE_GA = 5 //出生胎龄

        const val CHANGE_CURRECT_GA = 6 //矫正胎龄

        const val CHANGE_BIRTH_WEIGHT = 7 //出生体重

        const val CHANGE_BIRTH_HOSPITAL = 8 //出生医院

        const val CHANGE_HOSPITAL_NUM = 9 //住院编号

        const val CHANGE_MATHER_NAME = 10 //母亲姓名

        const val CHANGE_DOCTOR_NAME = 11 //主诊医生

        const val CHANGE_NATIVE_PLACE = 12 //籍贯

        const val CHANGE_FIRST_HOSPITAL_NAME = 13 //首诊医院

        /**
         * value may be null; initViews skips the prefill for null, empty or the literal text
         * "null".
         */
        fun start(activity: Activity, code:Int , value:String?){
            val intent = Intent(activity, EditValueActivity::class.java)
            intent.putExtra("code",code)
            intent.putExtra("value",value)
            activity.startActivityForResult(intent,code)
        }
    }



    override val layoutId: Int = R.layout.activity_edit_value


    // Accepts an 18-character form (century 18, 19, 2x or 3x, last character a digit or X/x) or a
    // 15-digit form without century digits. Month and day are checked as separate fields, not
    // against each other.
    private val id_card_rex = Regex("(^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)|(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}$)")

    // Matches two or more Chinese characters or Latin letters with at most one middle dot between
    // them: "张三" and "Ann·Lee" match, while a single character or "A··B" does not. Confirm also
    // rejects names over 20 characters.
    private val nameRex = Regex("^[\\u4e00-\\u9fa5A-Za-z]+[·•]?[\\u4e00-\\u9fa5A-Za-z]+\$")

    // Gestational age as weeks+days, with weeks 28 to 42 and days 1 to 6: "42+6" and "28+1" pass,
    // while "27+3", "42+0" and "43+1" fail.
    private val gaRex = Regex("^(2[8-9]|3[0-9]|4[0-2])\\+[1-6]$")

    override fun initViews(savedInstanceState: Bundle?) {
        // Defaults to -1 when the extra is absent, so a screen opened without start is treated as
        // invalid.
        val code = intent.getIntExtra("code",-1)
        if(code < 0){
            toast(this,"非法参数")
            finish()
        }

        // Codes with no branch here keep the layout's own title, hint and input type.
        when(code){
            CHANGE_TITLE -> {
                toolBar.setTitle("病历名称")
                editText.hint = "请输入病历名称"
            }

            CHANGE_NAME -> {
                toolBar.setTitle("姓名")
                editText.hint = "请输入姓名"
            }

            CHANGE_PHONE -> {
                toolBar.setTitle("联系电话")
                // The phone keypad is also reused for age, corrected age and birth weight.
                editText.inputType = InputType.TYPE_CLASS_PHONE
                editText.hint =  "请输入联系电话"
            }

            CHANGE_AGE -> {
                toolBar.setTitle("年龄")
                editText.inputType = InputType.TYPE_CLASS_PHONE
                editText.hint =  "请输入年龄"
            }

            CHANGE_ID_CARD -> {
                // The tip area is shown only for the ID card and birth gestational age fields, and
                // each sets its own tip text.
                visiable(idCard_tip)
                tipTitle.text = "请输入患者或者亲属身份证号码"
                editText.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }

                    override fun afterTextChanged(editable: Editable?) {
                        editable?.let {
                            // The live counter measures against the 18-character form and turns
                            // red only past 18, so a 15-digit number stays gray although the regex
                            // accepts both lengths.
                            idCardNumber.text = "${it.length}/18"
                            idCardNumber.setTextColor(if(it.length >18)Color.RED else Color.GRAY)
                        }
                    }
                })
                toolBar.setTitle("身份证号")
                editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
                editText.hint =  "请输入身份证号码"
            }

            CHANGE_GA -> {
                visiable(idCard_tip)
                tipTitle.text = "格式：周+天，如：42+6"
                toolBar.setTitle("出生胎龄")
                editText.hint = "请输入出生胎龄"
                editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
            }

            // Corrected gestational age has no pattern on confirm, unlike CHANGE_GA, so any
            // non-empty text is returned.
            CHANGE_CURRECT_GA -> {
                toolBar.setTitle("矫正胎龄")
                editText.hint = "请输入矫正胎龄"
                editText.inputType = InputType.TYPE_CLASS_PHONE
            }

            CHANGE_BIRTH_WEIGHT -> {
                toolBar.setTitle("出生体重")
                editText.hint = "请输入出生体重"
                editText.inputType = InputType.TYPE_CLASS_PHONE

            }

            CHANGE_BIRTH_HOSPITAL -> {
                toolBar.setTitle("出生医院")
                editText.hint = "请输入出生医院"
            }

            CHANGE_HOSPITAL_NUM -> {
                toolBar.setTitle("住院编号")
                editText.hint = "请输入住院编号"
                editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
            }

            CHANGE_MATHER_NAME -> {
                toolBar.setTitle("母亲姓名")
                editText.hint = "请输入母亲姓名"
            }

            CHANGE_DOCTOR_NAME -> {
                toolBar.setTitle("主诊医生")
                editText.hint = "请输入主诊医生姓名"
            }


            CHANGE_NATIVE_PLACE -> {
                toolBar.setTitle("籍贯")
                editText.hint = "请输入籍贯地址"
            }

            CHANGE_FIRST_HOSPITAL_NAME -> {
                toolBar.setTitle("首诊医院")
                editText.hint = "请输入首诊医院名称"
            }
        }
        intent.getStringExtra("value")?.let {
         // The text "null" is never shown as the old value.
         if (!it.isNullOrEmpty() && it != "null") {
             editText.setText(it)
         }
        }

        // Ignore repeated clicks within 800 ms
        confirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val currentTime = System.currentTimeMillis()
                // The time window is skipped entirely when confirm is Checkable, and lastClickTime
                // is updated only when a click gets through.
                if (currentTime - confirm.lastClickTime <= 800 && confirm !is Checkable) {
                    return
                }
                confirm.lastClickTime = currentTime
                val value = editText.text.toString()
                // Empty text is rejected for every field, but whitespace-only text passes unless a
                // field pattern below rejects it.
                if(value.isEmpty()){
                    toast(this@EditValueActivity,"未填写内容")
                    return
                }
              // Only the ID card, the three name fields and birth gestational age have format
              // checks. A failed check shows a toast and keeps the screen open with the text
              // intact.
              when(code){
                  CHANGE_ID_CARD -> {
                      if (!id_card_rex.matches(value)) {
                          toast(this@EditValueActivity,"请输入正确身份证号码")
                          return
                      }
                  }

                  CHANGE_NAME,CHANGE_DOCTOR_NAME,CHANGE_MATHER_NAME -> {
                      if (!nameRex.matches(value) || value.length > 20) {
                          toast(this@EditValueActivity,"名字只能包含中文以及英文字母")
                          return
                      }
                  }

                  CHANGE_GA -> {
                      if (!gaRex.matches(value)) {
                          toast(this@EditValueActivity,"请输入正确格式，如：42+6")
                          return
                      }
                  }
              }



                KeyBoardUtil.hideKeybord(editText)
                KeyBoardUtil.closeKeybord(editText,this@EditValueActivity)
                val intent = Intent()
                intent.putExtra("value",value)
                // The caller receives the untrimmed text under "value", and backing out without
                // confirming leaves the result cancelled.
                setResult(Activity.RESULT_OK,intent)
                finish()
            }
        })
    }
}
