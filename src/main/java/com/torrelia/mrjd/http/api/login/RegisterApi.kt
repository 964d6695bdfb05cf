/*
 * Describes a registration request to user/register that carries a phone, a password and a code,
 * each set by a chained setter that stores null as given.
 */
package com.torrelia.mrjd.http.api.login

import request.ApiSpec

/**
 *  @file   :  注册
 */
class RegisterApi : ApiSpec {
    private var phone: String? = null
    private var password: String? = null
    private var code: String? = null


    fun setCode(code: String?): RegisterApi {
        this.code = code
        return this
    }

    override fun path(): String {
        return "user/register"
    }

    fun setPassword(password: String?): RegisterApi {
        this.password = password
        return this
    }

    fun setPhone(phone: String?): RegisterApi {
        this.phone = phone
        return this
    }

    /**
     * Empty response type that declares no fields.
     */
    class Bean
}
