/*
 * Builds a feedback request by chaining setters that each return this same instance, next to a
 * fixed endpoint path.
 */
package com.torrelia.mrjd.http.api.me

import request.ApiSpec

class FeedbackApi : ApiSpec{
    /**
     * All three fields start as null and stay null unless their setter is called.
     */
    private var imgUrl: String? = null
    private var content: String? = null
    private var phone: String? = null

    fun setImgUrl(imgUrl: String?): FeedbackApi {
        this.imgUrl = imgUrl
        return this
    }

    fun setContent(content: String?): FeedbackApi {
        this.content = content
        return this
    }

    fun setPhone(phone: String?): FeedbackApi {
        this.phone = phone
        return this
    }

    override fun path(): String {
        return "userFeedback/token/add/once/feedback";
    }

}
