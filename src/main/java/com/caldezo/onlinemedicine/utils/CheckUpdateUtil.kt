/*
 * Checks a remote endpoint for a newer app version through the update plugin library. check builds
 * a fresh UpdateConfig on each call. Its parser maps the JSON response into an Update, its
 * strategy always shows the update and download dialogs without auto-install, and its callbacks
 * report with toasts. The demon flag silences the toasts for check start, no update and check
 * errors, while the download start and error toasts show either way.
 */
package com.caldezo.onlinemedicine.utils

import com.google.gson.Gson
import com.caldezo.onlinemedicine.ext.toast
import com.caldezo.onlinemedicine.model.network.bean.CheckUpdateResp
import com.orhanobut.logger.Logger
import java.io.File
import org.lzh.framework.updatepluginlib.UpdateBuilder
import org.lzh.framework.updatepluginlib.UpdateConfig
import org.lzh.framework.updatepluginlib.base.CheckCallback
import org.lzh.framework.updatepluginlib.base.DownloadCallback
import org.lzh.framework.updatepluginlib.base.UpdateParser
import org.lzh.framework.updatepluginlib.base.UpdateStrategy
import org.lzh.framework.updatepluginlib.model.Update

/**
 * 检查APP更新
 */
object CheckUpdateUtil {

    private fun initConfig(demon: Boolean): UpdateConfig {
        // The base URL comes from the "api.base.url" system property with "soft/index" appended;
        // if the property is unset, the fixed address below is used.
        return UpdateConfig.getConfig().setUrl(System.getProperty("api.base.url")?.plus("soft/index")
                ?: "http://updates.example/index.php/app/soft/index")
                .setUpdateParser(object : UpdateParser() {
                    override fun parse(response: String?): Update {
                        Logger.d(response)
                        val update = Update()
                        // A missing data object or versionNumber throws, so parsing fails instead
                        // of producing an Update without a version.
                        val data = Gson().fromJson(response, CheckUpdateResp::class.java).data
                                ?: throw NullPointerException()
                        update.updateUrl = data.uploadUrl
                        update.versionCode = data.versionNumber ?: throw NullPointerException()
                        update.versionName = data.versionName
                        update.updateContent = data.content
                        // Only isForce equal to 1 marks a forced update that cannot be ignored.
                        // Null, 0 or any other value leaves it optional and ignorable, so isIgnore
                        // and isForced are always opposites.
                        update.isIgnore = data.isForce == null || data.isForce != 1
                        update.isForced = (data.isForce != null && data.isForce == 1)

                        return update

                    }
                }).setUpdateStrategy(object : UpdateStrategy() {
                    override fun isShowUpdateDialog(update: Update?): Boolean {
                        return true
                    }

                    override fun isAutoInstall(): Boolean {
                        return false
                    }

                    override fun isShowDownloadDialog(): Boolean {
                        return true
                    }
                }).setCheckCallback(object : CheckCallback {
                    override fun hasUpdate(update: Update?) {

                    }

                    override fun noUpdate() {
                        // demon true is a quiet background check; false is a check the user
                        // started, which gets feedback.
                        if (!demon){
                            toast("已经是最新版本了")
                        }
                    }

                    override fun onCheckStart() {
                        if (!demon){
                            toast("检查更新中")
                        }
                    }

                    override fun onUserCancel() {

                    }

                    override fun onCheckIgnore(update: Update?) {

                    }

                    override fun onCheckError(t: Throwable?) {
                        if (!demon){
                            toast("检查更新出现错误 ${t?.message}")
                        }
                    }
                }).setDownloadCallback(object : DownloadCallback {
                    override fun onDownloadProgress(current: Long, total: Long) {

                    }

                    override fun onDownloadError(t: Throwable?) {
                        toast( "下载安装包出现错误")
                    }

                    override fun onDownloadStart() {
                        toast( "开始下载安装包")
                    }

                    override fun onDownloadComplete(file: File?) {

                    }
                })
    }

    /**
     * demon chooses quiet mode for the check, start, no-update and error toasts.
     */
    fun check(demon: Boolean){
        UpdateBuilder.create(initConfig(demon)).check()
    }
}
