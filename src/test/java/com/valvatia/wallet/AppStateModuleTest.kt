package com.valvatia.wallet

import android.app.Activity
import android.content.res.Configuration
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import com.valvatia.testing.ShadowArguments
import com.valvatia.testing.TestReactContext
import com.facebook.react.bridge.ReadableMap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowArguments::class])
class AppStateModuleTest {
    class FirstActivity : Activity()
    class SecondActivity : Activity()

    @Test
    fun `emits background, foreground and activity starts as activities stop and start`() {
        // the host builds its modules while the app's first activity is started: the count starts at one
        val first = Robolectric.buildActivity(FirstActivity::class.java).setup()
        val context = TestReactContext(RuntimeEnvironment.getApplication())
        AppStatePackage(RuntimeEnvironment.getApplication()).createNativeModules(context)

        first.pause().stop()
        assertEquals(listOf("onAndroidBackground"), context.eventNames())

        first.start()
        assertEquals(listOf("onAndroidBackground", "onAndroidForeground", "activityStarted"), context.eventNames())
        assertEquals(FirstActivity::class.java.name, (context.event("activityStarted") as ReadableMap).getString("name"))

        // a second activity on top: its start is reported, the first one's stop is no background
        val second = Robolectric.buildActivity(SecondActivity::class.java).setup()
        first.pause().stop()
        assertEquals(SecondActivity::class.java.name, (context.event("activityStarted") as ReadableMap).getString("name"))
        assertEquals(1, context.eventNames().count { it == "onAndroidBackground" })

        // a stop for a configuration change does not report background
        second.configurationChange(Configuration(second.get().resources.configuration).apply { orientation = ORIENTATION_LANDSCAPE })
        assertEquals(1, context.eventNames().count { it == "onAndroidBackground" })
        assertEquals(4, context.eventNames().size)
    }
}
