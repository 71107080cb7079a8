package com.valvatia.wallet

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

/**
 * Registers itself for the lifecycle callbacks of every activity in the application and emits
 * foreground, background and activity-start events to JavaScript.
 */
class AppStateModule(
    reactContext: ReactApplicationContext,
    // get current application to observe changes in activity
    private val application: Application
) : ReactContextBaseJavaModule(reactContext),
    // we extend from ActivityLifecycleCallbacks to react to activity changes
    Application.ActivityLifecycleCallbacks {

    // to determine if the app is in the background or foreground,
    // we count activity references up and down.
    // as soon as all activities stop, references go back to 0
    private var activityReferences = 1

    // set from the last stopped activity, so that configuration changes
    // like orientation changes are not reported as going to the background
    private var isActivityChangingConfigurations = false

    // we use the activity name to detect the current activity
    private var lastActivity = ""

    init {
        // immediately register
        application.registerActivityLifecycleCallbacks(this)
    }

    // released with its React context, so a reloaded context's module does not add to it
    override fun invalidate() {
        application.unregisterActivityLifecycleCallbacks(this)
    }

    override fun getName(): String {
        return "AppStateModule"
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // onActivityCreated is not used, but it's required to be implemented
    }

    override fun onActivityStarted(activity: Activity) {
        // The pre-increment compares the new count. This flag is only reset on the next stop, so a
        // restart after a configuration change does not report foreground.
        if (++activityReferences == 1 && !isActivityChangingConfigurations) {
            // send event only if it's the first started activity,
            // this means the app has resumed from background
            sendEvent(reactApplicationContext, "onAndroidForeground", Arguments.createMap())
        }
        // detect current activity
        if (activity.localClassName != lastActivity) {
            // The comparison uses localClassName, but the event carries the full class name from
            // componentName.
            val params= Arguments.createMap().apply {
                putString("name",activity.componentName.className)
            }
            sendEvent(reactApplicationContext, "activityStarted", params)
        }
        // Updated on every start, so a repeated start of the same activity emits nothing.
        lastActivity = activity.localClassName
    }

    override fun onActivityResumed(activity: Activity) {
        // onActivityResumed is not used, but it's required to be implemented
    }

    override fun onActivityPaused(activity: Activity) {
        // onActivityPaused is not used, but it's required to be implemented
    }

    override fun onActivityStopped(activity: Activity) {
        // Decremented before reading isChangingConfigurations, so a stop caused by rotation still
        // lowers the count without reporting background.
        activityReferences--
        isActivityChangingConfigurations = activity.isChangingConfigurations
        if (activityReferences == 0 && !isActivityChangingConfigurations) {
            // send event only if there are no more activities running
            sendEvent(reactApplicationContext, "onAndroidBackground", Arguments.createMap())
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        // onActivitySaveInstanceState is not used, but it's required to be implemented
    }

    override fun onActivityDestroyed(activity: Activity) {
        // onActivityDestroyed is not used, but it's required to be implemented
    }

    private fun sendEvent(
            reactContext: ReactContext,
            eventName: String,
            params: WritableMap
    ) {
        // Without an active instance the event is dropped, not queued.
        if (!reactContext.hasActiveCatalystInstance()) {
            return
        }
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(eventName, params)
    }
}
