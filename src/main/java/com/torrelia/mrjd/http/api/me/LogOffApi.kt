package com.torrelia.mrjd.http.api.me

import i7.d_2

/**
 * The class holds no fields, so every instance yields the same path.
 */
class LogOffApi : d_2 {
    override fun e(): String {
        return "user/token/deleteNew"			//账号注销
    }
}
