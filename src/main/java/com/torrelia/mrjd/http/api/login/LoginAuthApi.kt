/*
 * Describes a third-party login request to user/phoneUMLogin that carries a verify token, a
 * registration channel and a platform type. Bean holds the returned user token.
 */
package com.torrelia.mrjd.http.api.login

import request.ApiSpec

/**
 *  @file   :  三方登录
 */
class LoginAuthApi : ApiSpec {
    private var verifyToken: String? = null
    private var registerChanner: String? = null
    /**
     * Stays 0 unless setPlatformType is called; this class puts no range on the value.
     */
    private var platformType = 0

    fun setPlatformType(platformType: Int): LoginAuthApi {
        this.platformType = platformType
        return this
    }

    fun setVerifyToken(verifyToken: String?): LoginAuthApi {
        this.verifyToken = verifyToken
        return this
    }

    fun setRegisterChanner(registerChanner: String?): LoginAuthApi {
        this.registerChanner = registerChanner
        return this
    }

    override fun path(): String {
        return "user/phoneUMLogin"
    }

    class Bean {
        /**
         * 用户TOKEN
         */
        val token: String? = null
    }
}
