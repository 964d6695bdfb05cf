package com.torrelia.mrjd.http.api.login

import request.ApiSpec

/**
 *  @file   :  开屏广告
 */
class SplashAdApi:ApiSpec {
    /**
     * Has no request fields; Bean's time is in seconds.
     */
    override fun path(): String {
        return "miaoju/index/openScreenAdvertising"
    }
    /**
     * @param img 图片
     * @param url 点击跳转地址
     * @param time 时间 秒
     */
    data class Bean(var img:String,var url:String,var time:Int)
}
