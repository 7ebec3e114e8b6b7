/*
 * Asks for confirmation before deleting an image cell when it is long-pressed. The dialog's delete
 * button receives this listener, so it can reach viewHolder and item.
 */
package com.caldezo.onlinemedicine.ui.user.cases

import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog

internal class ImgLongClickListener(
    internal val viewHolder: EditCasesActivity.ImgViewHolder,
    internal val item: String
) : View.OnLongClickListener {
    override fun onLongClick(view: View) : Boolean {
        // The addIcon cell cannot be deleted, so a long press on it shows no dialog.
        if (item != "addIcon") {
            AlertDialog.Builder(viewHolder.activity as Context)
                .setMessage("确定要删除该图片吗？")
                .setPositiveButton("确定", ImgDeleteClickListener(this))
                .setNegativeButton("取消", ImgCancelClickListener)
                .create().show()
        }
        // Returning true marks the long press as handled in every case, addIcon included.
        return true
    }

}
