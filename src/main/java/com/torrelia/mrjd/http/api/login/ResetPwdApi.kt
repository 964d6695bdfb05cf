/*
 * Describes a password reset request to user/reset/passwordNew that carries a cipher, a phone, a
 * new password and its confirmation, set through chained setters in any order.
 */
package com.torrelia.mrjd.http.api.login

import request.ApiSpec

/**
 *  @file   :  重置密码
 */
/**
 *
 * cipher: 业务秘钥
 * phone: 手机号
 * newPassword: 新密码
 * confirmPassword: 确认密码
 *
 */
class ResetPwdApi : ApiSpec {
    private var cipher: String? = null
    private var phone: String? = null
    private var newPassword: String? = null
    private var confirmPassword: String? = null

    override fun path(): String {
        return "user/reset/passwordNew"
    }


    /**
     * Takes a cipher string, the same name as the field returned in CheckPhoneCodeApi.Bean.
     */
    fun setCipher(cipher: String?): ResetPwdApi {
        this.cipher = cipher
        return this
    }

    /**
     * Stored apart from newPassword; nothing in this class compares the two.
     */
    fun setConfirmPassword(confirmPassword: String?): ResetPwdApi {
        this.confirmPassword = confirmPassword
        return this
    }

    fun setNewPassword(newPassword: String?): ResetPwdApi {
        this.newPassword = newPassword
        return this
    }

    fun setPhone(phone: String?): ResetPwdApi {
        this.phone = phone
        return this
    }
}
