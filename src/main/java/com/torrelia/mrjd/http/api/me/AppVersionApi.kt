/*
 * Describes the version-check request: a fixed endpoint path, a fixed type value, and the fields
 * of an update result.
 */
package com.torrelia.mrjd.http.api.me

import request.ApiSpec

/**
 * 检测版本更新
 */
class AppVersionApi : ApiSpec {
    private val appType: Int = 3  //类型

    override fun path(): String {
        return "appVersion/findAppVersion"
    }

    /**
     * Holds the update details; newVersionNum is the only field declared var, so it alone can be
     * reassigned after construction.
     */
    data class Bean(
        val isNewVersion: Boolean, //是否新版本
        val isNeedUpdate: Boolean, //是否需要更新
        val content: String,  //更新内容
        val updateUrl: String, //下载地址
        var newVersionNum: String, //新版本号
        val status: String,//更新状态
        val force: String,//强制更新
        val appSize: Int //app大小
    )
}
