package app.util

/**
 * Release build values; the debug and test flags are both off.
 */
object AppConfig {
    // Environment; the system property app.baseUrl points the app at another server
    val BASE_URL = System.getProperty("app.baseUrl") ?: "https://api.example/"
    val APPLICATION_ID = "com.example.app"
    val BUILD_TYPE = "release"

    // Debug & Test
    val IS_DEBUG_MODE = false
    val IS_TEST_MODE = false

    // Version
    val VERSION_CODE = 100
    val VERSION_NAME = "1.0.0"
    val BUILD_HASH = "dc7365c1fc"
}
