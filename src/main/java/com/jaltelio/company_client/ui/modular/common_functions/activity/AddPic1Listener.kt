/*
 * Handles an add-picture click from a GridImageAdapter on RecordApprovalActivity. It either calls
 * addPic1 directly or first shows a dialog that can lead to it.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.Manifest

import com.jaltelio.common_library.utils.DialogUtil
import com.jaltelio.company_client.ui.view.GridImageAdapter

import pub.devrel.easypermissions.EasyPermissions

class AddPic1Listener(val activity: RecordApprovalActivity):GridImageAdapter.onAddPicClickListener{
    override fun onAddPicClick() {
        // Inside apply, this is the activity, so it serves as the context for both the permission
        // check and the dialog.
        activity.apply {
            if (EasyPermissions.hasPermissions(
                    this,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                addPic1()
            } else {
                // Runs only when either storage permission is missing; confirm wraps this listener
                // and later calls addPic1, while cancel does nothing.
                DialogUtil.showNoTitleDialog(this, "为提升使用体验，需申请获取相机和存储权限，用于读取设备上的图片，以便您上传照片","确定","取消",AddPic1ConfirmAction(this@AddPic1Listener),
                    AddPic1CancelAction)
            }
        }
    }
}
