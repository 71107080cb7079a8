/*
 * Registers three system managers as singles, so each is built once and then shared by every
 * injection.
 */
package com.valvatia.idvaas.di

import org.koin.dsl.module

internal val androidModule = module {
    single(
        definition = TelephonyManagerSingleton
    )
    single(
        definition = InputMethodManagerSingleton
    )
    single(
        definition = ConnectivityManagerSingleton
    )
}
