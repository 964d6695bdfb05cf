/*
 * Describes an SMS-code login or registration request to user/phoneSmsCodeLogin that carries a
 * phone, an SMS code and a registration channel, each set by a setter that returns the same
 * instance.
 */
package com.torrelia.mrjd.http.api.login

import request.ApiSpec

/**
 *  @file   :  手机号短信登录或注册
 */
/**
 * phone: 用户手机号
 * smsCode: 短信验证码
 * registerChanner: 注册渠道
 */
class SmsCodeLoginApi : ApiSpec {
    private var phone: String? = null
    private var registerChanner: String? = null
    private var smsCode: String? = null
    override fun path(): String {
        return "user/phoneSmsCodeLogin"
    }

    fun setPhone(phone: String?): SmsCodeLoginApi {
        this.phone = phone
        return this
    }

    /**
     * Stored as given; LoginApi, LoginAuthApi and WeChatLoginApi carry a field with the same
     * spelling.
     */
    fun setRegisterChanner(registerChanner: String?): SmsCodeLoginApi {
        this.registerChanner = registerChanner
        return this
    }

    fun setSmsCode(smsCode: String?): SmsCodeLoginApi {
        this.smsCode = smsCode
        return this
    }

}
