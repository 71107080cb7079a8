package com.valvatia.wallet

import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.shell.MainReactPackage
import com.valvatia.testing.TestReactContext
import com.valvatia.wallet.backup.identityBackup.IdentityBackupProvider
import io.realm.Realm
import io.realm.RealmConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainApplicationTest {
    @Test
    fun `the app starts its stores and its React Native host lists every package`() {
        val app = RuntimeEnvironment.getApplication() as MainApplication

        // onCreate ran: the stores open and the identity backup is handed on
        Realm.getInstance(RealmConfiguration.Builder().name("start.realm").build()).use { assertNotNull(it.path) }
        assertNotNull(IdentityBackupProvider.backupFactory)

        @Suppress("UNCHECKED_CAST")
        val packages = ReactNativeHost::class.java.getDeclaredMethod("getPackages")
            .apply { isAccessible = true }.invoke(app.reactNativeHost) as List<ReactPackage>
        assertTrue(packages.first() is MainReactPackage)
        val context = TestReactContext(app)
        val names = packages.drop(1).flatMap { it.createNativeModules(context) }.map { it.name }
        assertEquals(listOf("AppStateModule", "WalletAccountToken", "WalletBackup", "CivicIdentity"), names)
    }
}
