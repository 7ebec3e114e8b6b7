package com.caldezo.onlinemedicine.ui.login

import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.caldezo.onlinemedicine.AppTest
import com.caldezo.onlinemedicine.ui.main.MainActivity
import com.caldezo.onlinemedicine.utils.AppConfig
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginTest : AppTest() {

    private fun loginAs(password: String): LoginActivity {
        AppConfig.firstRun = false
        val activity = launch(LoginActivity::class.java)
        activity.mobileTv.setText(MOBILE)
        activity.passwordTv.setText(password)
        activity.login.performClick()
        return activity
    }

    @Test
    fun seededUserLogsInAndSeesHotDoctors() {
        loginAs(PASSWORD)
        val main = follow() as MainActivity
        assertFalse(AppConfig.token.isNullOrEmpty())
        waitFor("hot doctors") { texts(main).any { it.startsWith("王明") } }
    }

    @Test
    fun wrongPasswordShowsServerMessageAndStays() {
        val activity = loginAs("wrong")
        waitFor("the refusal") { toast() == "密码错误" }
        assertFalse(activity.isFinishing)
        assertTrue(AppConfig.token.isNullOrEmpty())
    }
}
