/*
 * Collects a code, phone and preCode for the user/phone path through setters that store their
 * argument and return this for chaining.
 */
package com.torrelia.mrjd.http.api.info

import request.ApiSpec

class PhoneApi :ApiSpec{

    private var code: String? = null
    private var phone: String? = null
    private var preCode: String? = null

    public fun setCode(code: String?): PhoneApi {
        this.code = code
        return this
    }

    public fun setPhone(phone: String?): PhoneApi {
        this.phone = phone
        return this
    }

    public fun setPreCode(preCode: String?): PhoneApi {
        this.preCode = preCode
        return this
    }

    /**
     * Relative path only; the request takes no other settings here.
     */
    override fun path() = "user/phone"

}
