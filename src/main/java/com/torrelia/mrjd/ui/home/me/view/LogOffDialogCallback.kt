package com.torrelia.mrjd.ui.home.me.view

import core.BaseDialog
import base.BaseActivity
import dialog.MessageDialog
import manager.AppManager
import app.util.LoginHelper

class LogOffDialogCallback(private val activity: LogOffActivity) : MessageDialog.OnListener {

    override fun onConfirm(dialog: BaseDialog?) {
        dialog?.dismiss()
        activity.finish()
        // The top activity must be a BaseActivity, or this cast fails.
        val topActivity = AppManager.getInstance().getTopActivity() as BaseActivity
        LoginHelper.toLogin(topActivity, true)
    }
}
