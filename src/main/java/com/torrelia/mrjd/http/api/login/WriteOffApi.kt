/*
 * Describes a request to user/logout that carries no parameters of its own.
 */
package com.torrelia.mrjd.http.api.login

import request.ApiSpec

/**
 *  @file   :  注销账号
 */
class WriteOffApi : ApiSpec {
    override fun path(): String {
        return "user/logout"
    }
}
