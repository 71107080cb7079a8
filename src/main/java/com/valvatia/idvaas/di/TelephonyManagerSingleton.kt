/*
 * Supplies the TelephonyManager through provideTelephonyManager; its argument is resolved by type,
 * and androidModule keeps it single.
 */
package com.valvatia.idvaas.di

import android.telephony.TelephonyManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val TelephonyManagerSingleton: (Scope.(ParametersHolder) -> TelephonyManager) = {
    provideTelephonyManager(
        get()
    )
}
