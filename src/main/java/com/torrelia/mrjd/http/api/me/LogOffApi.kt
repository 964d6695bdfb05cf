/*
 * Supplies only the endpoint path for account deregistration.
 */
package com.torrelia.mrjd.http.api.me

import request.ApiSpec

class LogOffApi : ApiSpec {
    override fun path(): String {
        return "user/token/deleteNew"			//账号注销
    }
}
