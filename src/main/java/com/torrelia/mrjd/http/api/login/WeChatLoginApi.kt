/*
 * Describes a WeChat login request to user/wxLogin that carries a nickname, a head image, a
 * wxOpenId and a registration channel, each stored by a setter that returns the same instance.
 */
package com.torrelia.mrjd.http.api.login

import request.ApiSpec

/**
 *  @file   :  微信登录
 *
 *  nickname: 用户昵称
 *  headImg: 微信用户头像
 *  wxOpenId: 微信ID(第三方唯一ID)
 *  registerChanner: 用户注册渠道
 */
class WeChatLoginApi : ApiSpec {
    private var nickname: String?=null
    private var headImg: String?=null
    /**
     * BindWeChatApi carries a field of the same name.
     */
    private var wxOpenId: String?=null
    private var registerChanner: String?=null

    override fun path(): String {
        return "user/wxLogin"
    }

    fun setNickname(nickname: String?): WeChatLoginApi {
        this.nickname = nickname
        return this
    }

    fun setHeadImg(headImg: String?): WeChatLoginApi {
        this.headImg = headImg
        return this
    }

    /**
     * Null is stored as given; no check is made here.
     */
    fun setWxOpenId(wxOpenId: String?): WeChatLoginApi {
        this.wxOpenId = wxOpenId
        return this
    }

    fun setRegisterChanner(registerChanner: String?): WeChatLoginApi {
        this.registerChanner = registerChanner
        return this
    }
}
