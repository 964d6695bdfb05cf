/*
 * Defines one remote endpoint. The class implements ApiSpec by returning a fixed relative path,
 * and its nested data classes give the shape of the data for that path. Bean holds a
 * DirectLabelImg and a Popup, Popup holds a list of DirectRotationMap, and each DirectRotationMap
 * holds Section items grouped as a list of lists. Every property is read-only and non-nullable, so
 * a Bean can only be built with every field given.
 */
package com.torrelia.mrjd.http.api

import request.ApiSpec

class DynamicConfigApi : ApiSpec {
    /**
     * Returns a constant with no host or leading slash, so every call gives the same string.
     */
    override fun path(): String {
        return "course/newSquare/index/setting"
    }

    /**
     * dynamicName and dynamicType are separate lists; nothing here pairs them by index or checks
     * that their sizes match.
     */
    data class Bean(
        val activityImg: String,
        val contactUsImageUrl: String,
        val contactUsPhone: String,
        val directLabelImg: DirectLabelImg,
        val dynamicName: List<String>,
        val dynamicType: List<String>,
        val isShowZeroBuy: Boolean,
        val popup: Popup,
        val userType: Int,
        val wechatNumber: String,
        val wechatQrCode: String,
        val zeroBuyName: String,
        val zeroBuyUrl: String,
        val zeroBuyUrlTitle: String
    )

    data class DirectLabelImg(
        val beginInAMinuteLabelImg: String,
        val liveBroadcasLabelImg: String,
        val notStartedLabelImg: String,
        val playbackLabelImg: String
    )

    /**
     * As a data class, a Popup gets equals, hashCode and copy from these properties, so two Popups
     * are equal only when every field, including the whole directRotationMap list, is equal.
     */
    data class Popup(
        val bannerUrl: String,
        val buyCount: Int,
        val courseId: Int,
        val courseType: Int,
        val curriculumId: Int,
        val day: Int,
        val descriptors: String,
        val directRotationMap: List<DirectRotationMap>,
        val directType: Int,
        val img: String,
        val imgUrl: String,
        val iosNumber: String,
        val iosPrice: Double,
        val isLogin: Boolean,
        val isPay: Boolean,
        val jumpType: Int,
        val name: String,
        val price: Double,
        val url: String
    )

    /**
     * section is nested two levels, so one Section takes two indexes: section[0][1] is the second
     * Section of the first group.
     */
    data class DirectRotationMap(
        val classHour: Int,
        val count: Int,
        val courseEndTime: String,
        val courseStartTime: String,
        val day: Int,
        val descriptors: String,
        val directDetailId: Int,
        val directDiscountPearl: Int,
        val directDiscountPearlIosNumber: String,
        val directDiscountPearlPrice: Double,
        val directShopPearlIosNumber: String,
        val directShopPearlPrice: Double,
        val directType: Int,
        val dynamicImgUrl: String,
        val endTime: String,
        val gifImg: String,
        val id: Int,
        val img: String,
        val iosNumber: String,
        val iosPrice: Double,
        val isCoursePay: Boolean,
        val isDirectCourseEnable: Int,
        val isNeedPearl: Int,
        val labelImg: String,
        val liveStatus: Int,
        val liveSubTitle: String,
        val name: String,
        val originalPrice: Double,
        val pearl: Int,
        val pearlIosNumber: String,
        val pearlPayPrice: Double,
        val price: Double,
        val role: Int,
        val section: List<List<Section>>,
        val smallImg: String,
        val startTime: String,
        val tags: List<String>,
        val url: String,
        val wechatNumber: String,
        val wechatQrCode: String
    )

    /**
     * startTime, endTime and noStartTime are kept as raw strings, so any parsing or time
     * comparison happens outside this class.
     */
    data class Section(
        val courseType: Int,
        val coverImg: String,
        val directDetailId: Int,
        val endTime: String,
        val hierarchy: Boolean,
        val isEnable: Int,
        val isTryLearn: Boolean,
        val label: String,
        val noStartTime: String,
        val notice: String,
        val roomId: List<String>,
        val section: String,
        val sectionId: Int,
        val sectionSecond: String,
        val startTime: String,
        val videoLink: List<String>
    )
}
