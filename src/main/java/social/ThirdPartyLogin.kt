package social

/**
 * 第三方登录的授权结果和回调
 */
object ThirdPartyLogin {

    /** 授权得到的用户信息 */
    class ThirdPartyAuthResult(val openId: String?, val nickname: String?, val headImg: String?)

    /** 登录回调，都在主线程 */
    interface ThirdPartyLoginCallback {

        /** 开始授权 */
        fun onPlatformStart(platform: LoginPlatform?) {}

        /** 登录状态重置 */
        fun onLoginReset() {}

        /** 授权成功 */
        fun onLoginSuccess(platform: LoginPlatform?, auth: ThirdPartyAuthResult?)

        /** 取消授权 */
        fun onPlatformCancel(platform: LoginPlatform?) {}

        /** 授权失败 */
        fun onPlatformError(platform: LoginPlatform?, t: Throwable)
    }
}
