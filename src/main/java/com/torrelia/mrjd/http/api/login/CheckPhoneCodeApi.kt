/*
 * Describes a request to user/reset/password/phone that carries a phone number and an SMS code,
 * each set by a chained setter.
 */
package com.torrelia.mrjd.http.api.login

import request.ApiSpec

/**
 *  @file   :  手机验证码验证
 */
/***
 *
 *  smsCode: 短信验证码
 *  phone: 手机号
 *
 */
class CheckPhoneCodeApi : ApiSpec {
    private var smsCode: String? = null
    private var phone: String? = null

    fun setSmsCode(smsCode: String?): CheckPhoneCodeApi {
        this.smsCode = smsCode
        return this
    }

    fun setPhone(phone: String?): CheckPhoneCodeApi {
        this.phone = phone
        return this
    }


    override fun path() = "user/reset/password/phone"

    /**
     * Response holder with a single cipher string; ResetPwdApi takes a cipher of the same name
     * through setCipher.
     */
    data class Bean(var cipher: String)
}
