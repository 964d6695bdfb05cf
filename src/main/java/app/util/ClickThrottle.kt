package app.util

import android.os.SystemClock

/**
 * 快速点击检测
 */
object ClickThrottle {

    /**
     * uptimeMillisTime上次点击屏幕（或按钮点击发生）时间
     */
    private val timestamps = LongArray(2)

    /**
     * 是否快速点击 短时间内点击多次
     *
     * @return true 是 ，false 否
     */
    val isRapidTap: Boolean
        get() = isWithinWindow(1500)

    /**
     * 记录本次点击，并判断上一次点击是否在 time 毫秒之内
     */
    fun isWithinWindow(time: Int): Boolean {
        // After the shift, slot 0 holds the previous tap and slot 1 holds this one.
        System.arraycopy(timestamps, 1, timestamps, 0,
                timestamps.size - 1)
        //开机到现在的毫秒数（不包括深度睡眠的时间）
        timestamps[timestamps.size - 1] = SystemClock.uptimeMillis()
        // Example: previous tap at 10000, now 11200, window 1500. 10000 >= 9700, so the tap counts
        // as rapid.
        return timestamps[0] >= SystemClock.uptimeMillis() - time
    }

}
