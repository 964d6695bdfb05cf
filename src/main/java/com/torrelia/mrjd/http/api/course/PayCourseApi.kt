/*
 * Request spec for adding a course order, with a nullable course id and isIpad value set through
 * chaining setters.
 */
package com.torrelia.mrjd.http.api.course

import request.ApiSpec

class PayCourseApi : ApiSpec {
    override fun path(): String = "order/token/course/add"
    private var courseId : String? = null
    private var isIpad : Int? = null

    fun setCourseId(courseId: String?): PayCourseApi {
        this.courseId = courseId
        return this
    }

    fun setIsIpad(isIpad: Int?): PayCourseApi {
        this.isIpad = isIpad
        return this
    }
    /**
     * Reply fields of the order call, all declared var so they stay mutable.
     */
    data class Bean(var nonce_str: String, var outTradeNo: String, var prepay_id: String, var code_url: String)
}
