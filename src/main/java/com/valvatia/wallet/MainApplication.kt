package com.valvatia.wallet

import android.app.Application
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.shell.MainReactPackage
import com.valvatia.identity.rn.sdk.CivicIdentityPackage
import com.valvatia.wallet.account.token.WalletAccountTokenPackage
import com.valvatia.wallet.backup.BackupInitialiser
import com.valvatia.wallet.backup.WalletBackupPackage

/**
 * The app's process start: the React Native host with every package of the app, and the storage that the
 * identity and backup modules open.
 */
class MainApplication : Application(), ReactApplication {

    private val host = object : ReactNativeHost(this) {
        override fun getUseDeveloperSupport() = false

        override fun getPackages(): List<ReactPackage> = listOf(
            MainReactPackage(),
            AppStatePackage(this@MainApplication),
            WalletAccountTokenPackage(),
            WalletBackupPackage(),
            CivicIdentityPackage()
        )
    }

    override fun getReactNativeHost(): ReactNativeHost = host

    override fun onCreate() {
        super.onCreate()
        CivicIdentityPackage.initialiseStorage(this)
        WalletBackupPackage.initialiseStorage(this)
        BackupInitialiser.initialise()
    }
}
