/*
 * Bundles app-wide helpers behind the AppApi interface: unit conversion, screen-size checks, image
 * and video URL building, permission prompts, login checks, channel lookup and WeChat Pay signing.
 * Each interface method defaults to the matching AppApiDefaults function and passes itself as
 * appApi. The defaults call back through appApi for isLoggedIn, showPermissionDialog,
 * buildSignature and signPayParams, so a class that overrides one of these changes every flow
 * built on it. The payment path runs createPayRequest, then signPayParams, then buildSignature,
 * which hands the joined string to SignUtil.encode. Nothing here holds state; login state is read
 * from UserStore.
 */
package app.sdk

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowManager
import core.ShareListener
import core.BaseDialog
import com.torrelia.mrjd.R
import com.tencent.mm.opensdk.modelpay.PayReq
import app.util.UserStore
import app.util.LoginHelper
import app.util.SignUtil
import base.BaseActivity
import dialog.MessageDialog
import me.jessyan.autosize.utils.AutoSizeUtils
import permission.PermissionUtils
import java.util.Locale
import java.util.SortedMap
import java.util.TreeMap
import kotlin.math.pow
import kotlin.math.sqrt

interface AppApi {
    fun dpToPx(context: Context?, dp: Float):Int = AppApiDefaults.dpToPx(this, context, dp)

    fun isLargeScreen(context: Context):Boolean = AppApiDefaults.isLargeScreen(this, context)

    fun joinWithComma(list: List<String>?):String = AppApiDefaults.joinWithComma(this, list)
    /**
     * 获取图片的缩略图URL
     */
    fun getThumbnailUrl(imgUrl: String): String? = AppApiDefaults.getThumbnailUrl(this, imgUrl)

    /**
     * 获取视频的封面图
     */
    fun getVideoCoverUrl(context: Context?,videoUrl: String): String? = AppApiDefaults.getVideoCoverUrl(this, context, videoUrl)

    fun showPermissionDialog(context: Context, hint: String, listener: ShareListener) =
        AppApiDefaults.showPermissionDialog(this, context, hint, listener)
    /**
     * 检查权限，未全部授予时弹出提示框
     */
    fun requestPermissions(context: Context, hint: String, listener: ShareListener, vararg permissions: String) =
        AppApiDefaults.requestPermissions(this, context, hint, listener, *permissions)


    /**
     * 判断用户是否已经登录
     */
    fun isLoggedIn(): Boolean = AppApiDefaults.isLoggedIn(this)

    /**
     * 判断用户是否已经登录，如果未登录，则打开登录界面
     */
    fun ensureLoggedIn(context: BaseActivity): Boolean = AppApiDefaults.ensureLoggedIn(this, context)

    /**
     * 签名、拼接微信预支付参数
     */
    fun signPayParams(prepayId: String?, nonceStr: String?): String? = AppApiDefaults.signPayParams(this, prepayId, nonceStr)

    /**
     * 创建微信支付请求
     */
    fun createPayRequest(prepayId: String?, nonceStr: String?): PayReq? = AppApiDefaults.createPayRequest(this, prepayId, nonceStr)
    /**
     * 获取上报渠道
     */
    fun getChannel(context: Context?): String? = AppApiDefaults.getChannel(this, context)
    /**
     * 生成signature的签名规则
     */
    fun buildSignature(characterEncoding: String?,parameters: SortedMap<Any, Any?>):String =
        AppApiDefaults.buildSignature(this, characterEncoding, parameters)

}
object AppApiDefaults{
    /**
     * Returns null only for a null context. Otherwise it returns the UMENG_CHANNEL application
     * meta-data string when that string is present and non-empty, and "debug" in every other case,
     * including a missing meta-data bundle or a NameNotFoundException from the package lookup.
     */
    fun getChannel(appApi: AppApi,context: Context?): String? {
        if(null==context){
            return null
        }
        try {
            val packageManager = context.packageManager
            if (packageManager != null) { //noinspection WrongConstant
                val applicationInfo: ApplicationInfo = packageManager.getApplicationInfo(context.packageName,
                    PackageManager.GET_META_DATA)
                if (applicationInfo.metaData != null &&
                    !TextUtils.isEmpty(applicationInfo.metaData.getString("UMENG_CHANNEL"))) {
                    // The same bundle entry was just checked to be non-empty, so this second read
                    // is not null.
                    return applicationInfo.metaData.getString("UMENG_CHANNEL")!!
                }
            }
            return "debug"
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return "debug"
    }

    /**
     * Concatenates the entries in the map's key order as "k=v&", skipping null or empty values and
     * the "sign" and "key" entries. It then appends the key entry, encodes the string with
     * SignUtil in characterEncoding and uppercases the result. Keys must be Strings because each
     * one is cast. Example: {appid=a, noncestr="", package=Sign=WXPay} yields
     * "appid=a&package=Sign=WXPay&" followed by the key entry before encoding.
     */
    fun buildSignature(appApi: AppApi, characterEncoding: String?, parameters: SortedMap<Any, Any?>): String{
        val sbBuffer = StringBuffer()
        val entryIterator = parameters.entries.iterator()
        while (entryIterator.hasNext()) {
            val me = entryIterator.next()
            val k = me.key as String
            val v = me.value
            // Skipping "sign" means a map that already carries its signature produces the same
            // string as one without it.
            if (null != v && "" != v && "sign" != k && "key" != k) {
                sbBuffer.append("$k=$v" + "&")
            }
        }
        sbBuffer.append("key=YOUR_API_KEY")
        // Locale.ROOT keeps the uppercasing independent of the device language, so the same input
        // signs identically on every locale.
        return SignUtil.encode(sbBuffer.toString(), characterEncoding).uppercase(Locale.ROOT)
    }

    /**
     * A device counts as large if its configured screen-size bucket is LARGE or bigger, or if the
     * physical diagonal from the display metrics is at least 7 inches.
     */
    fun isLargeScreen(appApi: AppApi, context: Context) : Boolean {
        val screenSizeCode = context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        val isTabletByScreenLayout = screenSizeCode >= Configuration.SCREENLAYOUT_SIZE_LARGE

        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val metrics = DisplayMetrics()
        display.getMetrics(metrics)

        // Pixels divided by dots per inch give inches on each axis. For example, 1080x1920 at 400
        // dpi gives 2.7 by 4.8 inches, a diagonal of about 5.5 inches, which fails the 7-inch
        // test.
        val widthInches = metrics.widthPixels / metrics.xdpi
        val heightInches = metrics.heightPixels / metrics.ydpi

        val diagonalInches = sqrt(widthInches.toDouble().pow(2.0)+heightInches.toDouble().pow(2.0))
        val isTabletBySize = diagonalInches >= 7.0
        return isTabletByScreenLayout || isTabletBySize
    }

    /**
     * Calls the listener's onConfirm at once when every permission is already granted; otherwise
     * it first shows the hint through appApi.showPermissionDialog.
     */
    fun requestPermissions(
        appApi: AppApi,
        context: Context,
        hint: String,
        listener: ShareListener,
        vararg permissions: String
    ) {
        if(PermissionUtils.isGranted(context, *permissions)){
            listener.onConfirm()
        }else{
            // After the hint the current screen asks the system; the listener's onConfirm runs once all are granted.
            appApi.showPermissionDialog(context,hint,object : ShareListener {
                // The context must be a BaseActivity; any other Context throws ClassCastException
                // when the user confirms.
                override fun onConfirm() = (context as BaseActivity).requestPermissions(permissions, listener)
                override fun onCancel() = listener.onCancel()
            })
        }
    }

    /**
     * Builds a confirm/cancel MessageDialog showing the hint and forwards each button to the
     * matching listener callback; the dialog argument passed back is ignored.
     */
    fun showPermissionDialog(appApi: AppApi, context: Context,hint: String, listener: ShareListener){
        MessageDialog.Builder(context).setMessage(hint).setConfirm(context.getString(R.string.common_confirm))
            .setCancel(context.getString(R.string.common_cancel)).setListener(object : MessageDialog.OnListener{
                override fun onCancel(dialog: BaseDialog?) {
                    listener.onCancel()
                }
                override fun onConfirm(dialog: BaseDialog?) {
                    listener.onConfirm()
                }
            }).show()
    }

    /**
     * Logged in means a non-empty token is stored under "userToken"; TextUtils.isEmpty treats a
     * null value as empty.
     */
    fun isLoggedIn(appApi: AppApi): Boolean =
        !TextUtils.isEmpty(
            UserStore.getString("userToken")
        )

    /**
     * Returns the status read before any navigation, so a false result stays false even though the
     * login screen is opened.
     */
    fun ensureLoggedIn(appApi: AppApi, context: BaseActivity): Boolean {
        val isLoggedIn = appApi.isLoggedIn()
        if (!isLoggedIn) {
            LoginHelper.toLogin(context, true)
        }
        return isLoggedIn
    }

    /**
     * Appends a processing query to the URL; for example, "v.mp4" becomes
     * "v.mp4?x-oss-process=video/snapshot,t_1000,m_fast".
     */
    fun getVideoCoverUrl(appApi: AppApi, context: Context?, videoUrl: String): String?  = "$videoUrl?x-oss-process=video/snapshot,t_1000,m_fast"

    /**
     * Uses the same pattern for images; for example, "a.jpg" becomes
     * "a.jpg?x-oss-process=image/resize,w_50,m_lfit".
     */
    fun getThumbnailUrl(appApi: AppApi, imgUrl: String): String? = "$imgUrl?x-oss-process=image/resize,w_50,m_lfit"

    /**
     * A null list and an empty list both give "". Items are appended as they are, so ["a","b"]
     * gives "a,b", and a comma inside an item is not escaped.
     */
    fun joinWithComma(appApi: AppApi, list: List<String>?): String {
        if (list == null) return ""
        val builder = StringBuilder()
        var first = true
        for (item in list) {
            if (first) {
                first = false
            } else {
                builder.append(",")
            }
            builder.append(item)
        }
        return builder.toString()
    }

    fun dpToPx(appApi: AppApi, context: Context?, dp: Float): Int {
        return AutoSizeUtils.dp2px(context, dp)
    }

    /**
     * Fills the six pay fields and returns only the signature; the timestamp is the current time
     * in milliseconds as a string.
     */
    fun signPayParams(appApi: AppApi,prepayId: String?, nonceStr: String?): String? {
        val req = PayReq()
        req.appId = "YOUR_WECHAT_APP_ID"
        req.partnerId = "YOUR_PARTNER_ID"
        req.prepayId = prepayId
        req.packageValue = "Sign=WXPay"
        req.nonceStr = nonceStr
        req.timeStamp = System.currentTimeMillis().toString()
        // A TreeMap hands buildSignature the keys in alphabetical order: appid, noncestr, package,
        // partnerid, prepayid, timestamp.
        val parameters =
            TreeMap<Any, Any?>()
        parameters["appid"] = req.appId
        parameters["noncestr"] = req.nonceStr
        parameters["package"] = req.packageValue
        parameters["partnerid"] = req.partnerId
        parameters["prepayid"] = req.prepayId
        parameters["timestamp"] = req.timeStamp
        // Signing goes through appApi, so an overriding buildSignature is used.
        val sign = appApi.buildSignature("UTF-8", parameters)
        parameters["sign"] = sign
        return sign
    }

    /**
     * Builds the request with the same app id, partner id and package value that signPayParams
     * signs, and takes the sign field from signPayParams through appApi.
     */
    fun createPayRequest(appApi: AppApi,prepayId: String?, nonceStr: String?): PayReq? {
        val req = PayReq()
        req.appId = "YOUR_WECHAT_APP_ID"
        req.partnerId = "YOUR_PARTNER_ID"
        req.prepayId = prepayId
        req.nonceStr = nonceStr
        req.timeStamp = System.currentTimeMillis().toString()
        req.packageValue = "Sign=WXPay"
        req.sign = appApi.signPayParams(prepayId, nonceStr)
        return req
    }
}
