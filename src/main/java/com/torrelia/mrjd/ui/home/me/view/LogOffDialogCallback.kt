package com.torrelia.mrjd.ui.home.me.view

import base.BaseDialog
import com.torrelia.mrjd.app.AppActivity
import dialog.CommonDialog
import manager.AppManager
import util.LoginRouter

class LogOffDialogCallback(private val activity: LogOffActivity) : CommonDialog.DialogListener {

    override fun onConfirm(dialog: BaseDialog?) {
        dialog?.dismiss()
        activity.finish()
        // The top activity must be an AppActivity, or this cast fails.
        val topActivity = AppManager.getInstance().getTopActivity() as AppActivity
        LoginRouter.goLogin(topActivity, true)
    }
}
