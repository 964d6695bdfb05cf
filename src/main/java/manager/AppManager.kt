/*
 * Tracks the app's activities in creation order by listening to the Application's lifecycle
 * callbacks, so other code can find the top activity or finish them all. init must be called once
 * with the Application before any of this works; until then the list stays empty and
 * getApplication returns null.
 */
package manager

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * The stack of live activities, kept from the Application's lifecycle callbacks.
 */
class AppManager private constructor() : Application.ActivityLifecycleCallbacks {

    /**
     * Holds each activity from its creation until its destruction; the last entry is the most
     * recently created one.
     */
    private val activities = ArrayList<Activity>()
    private var application: Application? = null

    companion object {
        private val instance = AppManager()

        @JvmStatic
        fun getInstance(): AppManager = instance
    }

    fun init(application: Application) {
        this.application = application
        application.registerActivityLifecycleCallbacks(this)
    }

    fun getApplication(): Application? = application

    fun getTopActivity(): Activity? = activities.lastOrNull()

    fun finishAllActivities() {
        // Iterates over a copy so that removals made by onActivityDestroyed cannot disturb the
        // loop.
        ArrayList(activities).forEach { it.finish() }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
