/*
 * Handles a throttled tap on an image cell in the case photo grid. The "addIcon" cell opens the
 * gallery picker for up to five images in total. Any other cell opens a preview of all images in
 * the list, starting at the tapped one. Each tap is also reported to the activity through
 * onImageItemClick before either branch runs.
 */
package com.caldezo.onlinemedicine.ui.user.cases

import android.app.Activity
import android.net.Uri
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import com.caldezo.onlinemedicine.ext.getLastClickTime
import com.caldezo.onlinemedicine.ext.setLastClickTime
import com.caldezo.onlinemedicine.ext.toast
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.caldezo.onlinemedicine.utils.GlideEngine

internal class ImgItemClickListener(
    private val target: View,
    private val time: Long,
    private val viewHolder: EditCasesActivity.ImgViewHolder,
    private val item: String,
    private val imgHolder: EditCasesActivity.ImgHolder
) : View.OnClickListener {
    override fun onClick(view: View) {
        val t = System.currentTimeMillis()
        if ((t - getLastClickTime(target) > time || target is Checkable)){
            setLastClickTime(target, t)
            // Throws ClassCastException unless target is an ImageView.
            target as ImageView
            viewHolder.activity.onImageItemClick(item)
            if (item == "addIcon") {
                // The items are the images plus the "addIcon" entry, so 6 items means five images.
                if (viewHolder.adapterItems.size < 6) {
                    // Allows as many picks as keep the case at five images, with the camera
                    // offered. The result comes back to the activity's onActivityResult with
                    // request code 188.
                    PictureSelector.create(viewHolder.activity as Activity)
                        .openGallery(PictureConfig.TYPE_IMAGE)
                        .maxSelectNum(6 - viewHolder.adapterItems.size)
                        .compress(true)
                        .previewImage(true)
                        .isCamera(true)
                        .selectionMode(PictureConfig.MULTIPLE)
                        .imageEngine(GlideEngine)
                        .forResult(PictureConfig.CHOOSE_REQUEST)
                } else {
                    toast("最多只能选择五张照片")
                }
            } else {
                // The preview list is rebuilt from adapterItems on each tap and skips the addIcon
                // entry.
                var imgUrls = mutableListOf<Uri>()
                for (img in viewHolder.adapterItems) {
                    if (img.toString() != "addIcon") {
                        var u = img.toString()
                        // Relative paths are resolved against the server root
                        if (!u.startsWith("http")) {
                            // With "a/b.jpg", for example, the result is the server root followed
                            // by a/b.jpg; any value starting with http is used as it is.
                            u = "http://www.clinic-portal.example/" + u
                        }
                        imgUrls.add(Uri.parse(u))
                    }
                }
                // The tapped cell's position in the adapter is used as the starting index of the
                // preview.
                viewHolder.activity.iwHelper.show(imgUrls, viewHolder.getPosition(imgHolder))
            }
        }
    }
}
