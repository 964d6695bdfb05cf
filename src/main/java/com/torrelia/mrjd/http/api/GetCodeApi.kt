/*
 * Builds a request to the sms/code path that asks for a verification code for one phone number.
 * Chain setPhone and setSmsType on one instance. Both start null, and the SmsType constants give
 * the purpose codes 1 to 6.
 */
package com.torrelia.mrjd.http.api

import request.ApiSpec

/**
 *  获取验证码-根据手机号
 */
class GetCodeApi : ApiSpec {
//    注册：1 忘记密码：2 绑定手机号：3 修改密码原密码验证4 修改密码设置新密码5 登录6
    object SmsType {
        const val SMS_TYPE_REGISTER = 1  //注册
        const val SMS_TYPE_FORGET_PWD = 2 // 忘记密码
        const val SMS_TYPE_BIND_PHONE = 3 // 绑定手机号
        const val SMS_TYPE_RESET_ORIGINAL = 4 // 修改密码原密码验证码
        const val SMS_TYPE_RESET_NEW = 5 // 修改密码设置新密码
        const val SMS_TYPE_LOGIN = 6 // 登录
    }

    private var phone: String? = null

    /**
     * Expected to hold one SmsType value, but nothing here checks the range.
     */
    private var smsType: Int? = null


    fun setPhone(phone: String?): GetCodeApi {
        this.phone = phone
        return this
    }

    fun setSmsType(smsType: Int?): GetCodeApi {
        this.smsType = smsType
        return this
    }

    override fun path(): String = "sms/code"
}
