package app.gson

import com.google.gson.Gson

/** The app's one shared Gson. */
object GsonHolder {
    private val gson = Gson()

    @JvmStatic
    fun gson(): Gson = gson
}
