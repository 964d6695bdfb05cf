/*
 * Describes a request to user/token/binding/wx that carries one wxOpenId, set through a setter
 * that returns the same instance.
 */
package com.torrelia.mrjd.http.api.login

import request.ApiSpec

/**
 *  @file   :  绑定微信

 *   wxOpenId: 老用户 第三方ID

 */
class BindWeChatApi: ApiSpec {
    private var wxOpenId: String?=null


    override fun path(): String {
        return "user/token/binding/wx"
    }

    fun setWxOpenId(wxOpenId: String?): BindWeChatApi {
        this.wxOpenId = wxOpenId
        return this
    }
}
