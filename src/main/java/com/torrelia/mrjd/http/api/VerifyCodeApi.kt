/*
 * Builds a request to code/checkout that checks a code for a phone number. Both values start null
 * and are set through chaining setters.
 */
package com.torrelia.mrjd.http.api

import request.ApiSpec

/**
 *效验验证码
 */
 class VerifyCodeApi : ApiSpec {

    private var code: String? = null
    private var phone: String? = null

    fun setCode(code: String?): VerifyCodeApi {
        this.code = code
        return this
    }

    fun setPhone(phone: String?): VerifyCodeApi {
        this.phone = phone
        return this
    }

    override fun path(): String =   "code/checkout"
}
