package request

/**
 * A request to the app's server: its path under the base URL; the class's own declared fields
 * are its parameters.
 */
interface ApiSpec {
    fun path(): String
}
