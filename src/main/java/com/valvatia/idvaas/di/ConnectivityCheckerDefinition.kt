/*
 * Supplies a ConnectivityChecker by handing provideConnectivityChecker one dependency resolved
 * from the Koin scope.
 */
package com.valvatia.idvaas.di

import com.valvatia.connectivity.ConnectivityChecker
import org.koin.core.definition.Definition

internal val ConnectivityCheckerDefinition: Definition<ConnectivityChecker> = {
    provideConnectivityChecker(get())
}
