package com.valvatia.testing

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.valvatia.idvaas.ui.progress.ProgressActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Plays the user of the screens a flow starts: waits for each started activity, checks it and opens it.
 * The progress overlay is handled on the way, as the device would: a launch builds it (which tells the
 * flow it has loaded), a close intent goes to the open overlay's onNewIntent.
 */
object ScreenDriver {
    /** The progress overlay opened last, if any. */
    var progress: ActivityController<ProgressActivity>? = null

    /** Idles the main looper, and gives background coroutines [millis] to post their work to it. */
    fun idle(millis: Long = 0) {
        shadowOf(Looper.getMainLooper()).idle()
        if (millis > 0) {
            Thread.sleep(millis)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Waits up to [seconds] for the next started activity of class [cls] and builds it (create/start/resume).
     * Progress overlay intents met before it are handled; any other activity fails the test.
     */
    fun <T : Activity> nextActivity(cls: Class<T>, seconds: Long = 60): T {
        val application = shadowOf(RuntimeEnvironment.getApplication())
        val until = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            val intent = application.nextStartedActivity
            if (intent == null) {
                Thread.sleep(20)
                continue
            }
            val started = intent.component?.className
            if (started == ProgressActivity::class.java.name && cls != ProgressActivity::class.java) {
                overlay(intent)
                continue
            }
            assertEquals(cls.name, started)
            val controller = Robolectric.buildActivity(cls, intent).setup()
            @Suppress("UNCHECKED_CAST")
            if (cls == ProgressActivity::class.java) progress = controller as ActivityController<ProgressActivity>
            return controller.get()
        }
        error("${cls.simpleName} was not started")
    }

    inline fun <reified T : Activity> nextActivity(seconds: Long = 60): T = nextActivity(T::class.java, seconds)

    private fun overlay(intent: Intent) {
        if (intent.getBooleanExtra(ProgressActivity.EXTRA_CLOSE, false)) {
            progress?.takeUnless { it.get().isFinishing }?.newIntent(intent)
        } else {
            progress = Robolectric.buildActivity(ProgressActivity::class.java, intent).setup()
        }
    }

    /** Idles the looper until [done] holds, handling progress overlay intents meanwhile. */
    fun waitFor(seconds: Long = 60, done: () -> Boolean) {
        val application = shadowOf(RuntimeEnvironment.getApplication())
        val until = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            check(System.currentTimeMillis() < until) { "condition not met in ${seconds}s" }
            shadowOf(Looper.getMainLooper()).idle()
            application.peekNextStartedActivity()?.takeIf { it.component?.className == ProgressActivity::class.java.name }
                ?.let { overlay(application.nextStartedActivity) }
            Thread.sleep(20)
        }
    }
}
