/*
 * Describes a request to user/token/updateNew with a JSON body; setUser fills the nickname and
 * headImg fields from a Bean and returns this.
 */
package com.torrelia.mrjd.http.api.info

import request.ApiSpec
import request.RequestType

import request.BodyType

class UploadInfoApi :ApiSpec,RequestType{

    private var nickname: String? = null
    private var headImg: String? = null
    private var profile: String? = null

    /**
     * A null user sets both nickname and headImg to null through the safe calls.
     */
    public fun setUser(user: Bean?): UploadInfoApi {
        nickname=user?.nickname
        headImg=user?.headImg
        return this
    }

    override fun path(): String ="user/token/updateNew"
    override fun getBodyType(): BodyType = BodyType.JSON

    data class Bean(
            val nickname: String,
            val headImg: String="",
            val profile: String?
    )
}
