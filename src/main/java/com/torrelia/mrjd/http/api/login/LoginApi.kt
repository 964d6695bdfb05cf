/*
 * Describes a phone-and-password login request to user/phoneLogin that also carries a registration
 * channel. Bean is the returned user record and can be written back out as JSON through the shared
 * Gson instance.
 */
package com.torrelia.mrjd.http.api.login

import app.gson.GsonHolder
import request.ApiSpec

/**
 *  @file   :  登录
 */
class LoginApi : ApiSpec {
    private var registerChanner: String? = null
    private var password: String? = null
    private var phone: String? = null


    fun setPassword(password: String?): LoginApi {
        this.password = password
        return this
    }

    fun setPhone(phone: String?): LoginApi {
        this.phone = phone
        return this
    }

    override fun path(): String {
        return "user/phoneLogin"
    }

    fun setRegisterChanner(registerChanner: String?): LoginApi {
        this.registerChanner = registerChanner
        return this
    }


    /**
     * Every property has a default, so a no-argument constructor exists, and fields missing from a
     * response keep null, 0 or false.
     */
    class Bean {
        /**   token: 用户TOKEN
        id: 用户ID
        nickname: 用户昵称
        headImg: 用户头像
        wxOpenId: 微信ID
        titleName: 用户职称（认证类型）
         */
        val headImg: String? = null
        val id: Int = 0
        val isNeedPerfect = false
        val nickname: String? = null
        val phone: String? = null
        val token: String? = null
        val wxOpenId: String? = null
        val titleName: String? = null

        /**
         * Serializes all of the properties, phone and isNeedPerfect included, with the Gson
         * instance from GsonHolder.
         */
        fun toJson(): String {
            return GsonHolder.gson().toJson(this)
        }
    }
}
