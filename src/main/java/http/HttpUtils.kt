package http

object HttpUtils {

    /** The percent done of an upload or download, 0 when the total is unknown. */
    @JvmStatic
    fun getProgress(totalByte: Long, currentByte: Long): Int =
        if (totalByte <= 0) 0 else (currentByte * 100 / totalByte).toInt()
}
