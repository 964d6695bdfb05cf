/*
 * Request spec for the purchase check; courseId defaults to 3 and Bean holds the reply.
 */
package com.torrelia.mrjd.http.api.course

import request.ApiSpec

class CourseDataApi : ApiSpec {
    private var courseId = 3

    /**
     * Returns this, so calls chain.
     */
    fun setCourseId(courseId: Int): CourseDataApi {
        this.courseId = courseId
        return this
    }

    override fun path(): String = "dailySentence/token/selectIsBuyAiCourse"

    data class Bean(val isBuy : Boolean,val url : String)
}
