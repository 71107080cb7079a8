/*
 * Checks that ConnectivityCheckerImplementation reads the active network of a Robolectric-shadowed
 * ConnectivityManager. The blocking hasInternetSync and the suspending hasInternet must give the
 * same answer in each case.
 */
package com.valvatia.connectivity

import android.net.ConnectivityManager
import android.net.NetworkInfo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class ConnectivityCheckerImplementationTest {
    @Test
    fun `reports the active network, and no network as offline`() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val checker = ConnectivityCheckerImplementation(manager)
        // Collects both checks as a pair, so each case also asserts that they agree.
        fun answers() = listOf(checker.hasInternetSync(), runBlocking { checker.hasInternet() })

        shadowOf(manager).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        )
        assertEquals(listOf(true, true), answers())

        shadowOf(manager).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED)
        )
        // A Wi-Fi network that is present but disconnected counts as offline.
        assertEquals(listOf(false, false), answers())

        // With no active network at all, the null case, both checks also read offline.
        shadowOf(manager).setActiveNetworkInfo(null)
        assertEquals(listOf(false, false), answers())
    }
}
