/*
 * Collects a code, password and phone for the user/password path; each setter stores its argument,
 * null included, and returns this so calls can be chained.
 */
package com.torrelia.mrjd.http.api.info

import request.ApiSpec

class PasswordApi:ApiSpec {

    private var code: String? = null
    private var password: String? = null
    private var phone: String? = null

    public fun setCode(code: String?): PasswordApi {
        this.code = code
        return this
    }

    public fun setPassword(password: String?): PasswordApi {
        this.password = password
        return this
    }

    public fun setPhone(phone: String?): PasswordApi {
        this.phone = phone
        return this
    }

    override fun path() = "user/password"
}
