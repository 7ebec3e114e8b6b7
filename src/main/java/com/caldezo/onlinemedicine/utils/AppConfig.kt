package com.caldezo.onlinemedicine.utils

import android.content.Context
import android.content.SharedPreferences
import com.caldezo.onlinemedicine.App
import com.caldezo.onlinemedicine.Constants
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * 应用配置与登录信息，保存在SharedPreferences中
 *
 * init() must run first (App.onCreate calls it right after INSTANCE is set). Every write is
 * saved at once, so values survive a restart.
 */
object AppConfig {

    private const val PREFS_NAME = "app_config"

    private lateinit var prefs: SharedPreferences

    /**
     * 打开配置存储
     */
    fun init() {
        prefs = App.INSTANCE.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /**
     * True on a new install, until the welcome guide sets it to false.
     */
    var firstRun: Boolean by BooleanPref("first_run", true)

    //登录凭证
    var token: String? by StringPref("token")

    //云信账号
    var nimId: String? by StringPref("nim_id")

    //云信token
    var nimToken: String? by StringPref("nim_token")

    var mobile: String? by StringPref("mobile")

    var name: String? by StringPref("name")

    var birthDay: String? by StringPref("birth_day")

    /**
     * One of Constants.Gender; UNKNOWN until the profile is loaded.
     */
    var gender: Int by IntPref("gender", Constants.Gender.UNKNOWN)

    var idCard: String? by StringPref("id_card")

    //当前地区
    var regionName: String? by StringPref("region_name")

    /**
     * -1 when the region is unknown.
     */
    var regionId: Int by IntPref("region_id", -1)

    /**
     * 退出登录：清除登录凭证、云信账号和个人资料
     *
     * firstRun and the chosen region are kept; they belong to the device, not to the session.
     */
    fun logout() {
        prefs.edit()
            .remove("token")
            .remove("nim_id")
            .remove("nim_token")
            .remove("mobile")
            .remove("name")
            .remove("birth_day")
            .remove("gender")
            .remove("id_card")
            .apply()
    }

    /**
     * A null value removes the key, so it reads back as null.
     */
    private class StringPref(private val key: String) : ReadWriteProperty<AppConfig, String?> {
        override fun getValue(thisRef: AppConfig, property: KProperty<*>): String? =
            prefs.getString(key, null)

        override fun setValue(thisRef: AppConfig, property: KProperty<*>, value: String?) {
            prefs.edit().putString(key, value).apply()
        }
    }

    private class IntPref(private val key: String, private val default: Int) : ReadWriteProperty<AppConfig, Int> {
        override fun getValue(thisRef: AppConfig, property: KProperty<*>): Int =
            prefs.getInt(key, default)

        override fun setValue(thisRef: AppConfig, property: KProperty<*>, value: Int) {
            prefs.edit().putInt(key, value).apply()
        }
    }

    private class BooleanPref(private val key: String, private val default: Boolean) : ReadWriteProperty<AppConfig, Boolean> {
        override fun getValue(thisRef: AppConfig, property: KProperty<*>): Boolean =
            prefs.getBoolean(key, default)

        override fun setValue(thisRef: AppConfig, property: KProperty<*>, value: Boolean) {
            prefs.edit().putBoolean(key, value).apply()
        }
    }
}
