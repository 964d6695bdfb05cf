package network

/**
 * Parameters sent with every request, such as the login token.
 */
class LocalStore private constructor() {

    private val params = LinkedHashMap<String, String>()

    companion object {
        private val instance = LocalStore()

        @JvmStatic
        fun getInstance(): LocalStore = instance
    }

    /** A null or empty value removes the key. */
    @Synchronized
    fun put(key: String, value: String?) {
        if (value.isNullOrEmpty()) params.remove(key) else params[key] = value
    }

    @Synchronized
    fun remove(key: String) {
        params.remove(key)
    }

    @Synchronized
    fun getParams(): Map<String, String> = LinkedHashMap(params)
}
