package com.torrelia.mrjd.http.api.course

import i7.BaseRequest

class CourseDataApi : BaseRequest {
    /**
     * Defaults to 3 unless setCourseId is called.
     */
    private var courseId = 3

    /**
     * Returns this so calls can chain.
     */
    fun setCourseId(courseId: Int): CourseDataApi {
        this.courseId = courseId
        return this
    }

    override val path: String
        get() = "dailySentence/token/selectIsBuyAiCourse"

    data class Bean(val isBuy : Boolean,val url : String)
}
