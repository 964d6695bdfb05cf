/*
 * Describes a paged request to the direct/homework/amigoList path and the reply it maps to. Both
 * setters return the same instance, so page and size can be chained before the request is sent.
 * Bean holds the reply's list of WorkData items together with a role number. WorkData maps one
 * item. Every data field is private and is read only through its matching ...Value getter.
 */
package com.torrelia.mrjd.http.api

import request.ApiSpec
import com.google.gson.annotations.SerializedName

class BostomFriendApi: ApiSpec{

    /**
     * Nullable, so a setter can clear the default. With no calls, the request asks for page 1 with
     * 10 items.
     */
    private var pageCount: Int? = 1
    private var size: Int? = 10

    /**
     * Returns this so calls chain, for example BostomFriendApi().setPageCount(2).setPageSize(20)
     * asks for the second page of 20 items.
     */
    fun setPageCount(page: Int?): BostomFriendApi {
        this.pageCount = page
        return this
    }

    fun setPageSize(size: Int?): BostomFriendApi {
        this.size = size
        return this
    }
    override fun path(): String {
        return "direct/homework/amigoList"
    }


    /**
     * Reply body: data carries the item list and role a plain number, and neither can be
     * reassigned after parsing.
     */
    data class Bean(
        private  val data: java.util.ArrayList<WorkData>,
        private val role: Int,
    ) {
        val dataList: java.util.ArrayList<WorkData>
            get() = data
        val roleValue: Int
            get() = role
    }

    /**
     * One list item. The constructor order matters only to Kotlin callers, since Gson matches by
     * field name.
     */
    data class WorkData(
        private val commentCount: Int,
        @SerializedName("count")
        private val praiseCount: Int,
        private val createTime: String,
        private val currentStatus: Boolean,
        private val directId: Int,
        private val headImg: String,
        private val id: Int,
        private val imgList: java.util.ArrayList<String>,
        private val isOpen: Int,
        private val nickname: String,
        private val recommend: Int,
        private val url: List<String> = ArrayList(),
        private val userId: Int,
        private val workId: Int,
        private val workType: Int,
        private val works: String
    ){
        /**
         * Read-only accessors: each returns its private field unchanged.
         */
        val praiseCountValue: Int
            get() = praiseCount
        val recommendValue: Int
            get() = recommend
        val urlValue: List<String>
            get() = url
        val userIdValue: Int
            get() = userId
        val workIdValue: Int
            get() = workId
        val workTypeValue: Int
            get() = workType
        val worksValue: String
            get() = works
        val isOpenValue: Int
            get() = isOpen
        val commentCountValue: Int
            get() = commentCount
        val createTimeValue: String
            get() = createTime
        val currentStatusValue: Boolean
            get() = currentStatus
        val directIdValue: Int
            get() = directId
        val headImgValue: String
            get() = headImg
        val idValue: Int
            get() = id
        val imgListValue: java.util.ArrayList<String>
            get() = imgList
        val nicknameValue: String
            get() = nickname

    }
}
