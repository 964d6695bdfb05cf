package testsupport

import backend.BackendStandIn
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration

/**
 * Robolectric, the app's host here, with the backend stand-in started once per JVM on a free local
 * port; the app's settings point at it before its Application starts. The stand-in and this package
 * stay outside the sandbox, so every test sees the same server.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {

    init {
        Backend.server
    }

    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("testsupport.")
            .doNotAcquirePackage("backend.")
            .doNotAcquirePackage("com.google.gson.")
            .build()
}

object Backend {
    val server: BackendStandIn by lazy {
        BackendStandIn.start(0).also {
            System.setProperty("app.baseUrl", "http://localhost:${it.port()}/")
            System.setProperty("oss.endpoint", "localhost:${it.port()}")
        }
    }
}
