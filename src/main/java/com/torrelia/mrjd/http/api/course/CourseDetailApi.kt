/*
 * Request spec for the course detail lookup; its Bean lists the reply fields, from buy status and
 * prices to images and links.
 */
package com.torrelia.mrjd.http.api.course

import request.ApiSpec

class CourseDetailApi : ApiSpec {
    private var id = 3

    override fun path(): String = "course/token/findCourseDetail"

    /**
     * price is a Double while originalPrice is an Int, so the two can differ in precision.
     */
    data class Bean(
        val jumpType: Int,
        val buyStatus: Boolean,
        val h5Url: String,
        val gift: String,
        val buyCount: Int,
        val originalPrice: Int,
        val courseNum: Int,
        val price: Double,
        val bigImage: String,
        val topCourseImg: String,
        val courseUrl: String,
        val id: Int, // 课程id
        val title: String,
        val remarks: String,
        val wxNumber: String,
        val flockCode: String
    )
}
