/*
 * Describes a request to user/token/quitAccount that carries no parameters of its own.
 */
package com.torrelia.mrjd.http.api.login

import request.ApiSpec

/**
 *  @file   :  退出账号登录
 */
class LogoutApi : ApiSpec {
    override fun path(): String {
        return "user/token/quitAccount"
    }
}
