/*
 * Describes a request to user/token/reset/phoneNew that carries the old and new phone numbers and
 * a verification code for each, filled through chained setters into private fields.
 */
package com.torrelia.mrjd.http.api.login

import request.ApiSpec

/**
 *  @file   :  新用户绑定手机号码
 *
 *  参数
 *  newPhone: 新手机号
 *  oldPhone: 旧手机号
 *  smsNewCode: 新手机号接收验证码
 *  smsOldCode: 原手机号接受验证码
 */
class BindPhoneApi: ApiSpec {
    /** 原绑定手机号码 */
    private var oldPhone: String? = null

    /** 新手机号码 */
    private var newPhone: String? = null

    /** 新手机号接收验证码 */
    private var smsNewCode: String? = null

    /** 原手机号接收验证码 */
    private var smsOldCode: String? = null
    /**
     * Stores the value as given, null included, and returns the same instance, so the setters can
     * be chained in any order.
     */
    fun setOldPhone(oldPhone: String?): BindPhoneApi {
        this.oldPhone = oldPhone
        return this
    }
    override fun path(): String {
        return "user/token/reset/phoneNew"
    }

    fun setNewPhone(newPhone: String?): BindPhoneApi {
        this.newPhone = newPhone
        return this
    }

    fun setSmsNewCode(smsNewCode: String?): BindPhoneApi {
        this.smsNewCode = smsNewCode
        return this
    }

    fun setSmsOldCode(smsOldCode: String?): BindPhoneApi {
        this.smsOldCode = smsOldCode
        return this
    }

}
