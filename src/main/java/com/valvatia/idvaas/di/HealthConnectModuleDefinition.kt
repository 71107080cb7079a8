/*
 * Registers the Health Connect definitions with Koin, keeping one shared repository while the
 * callback and view model are rebuilt per request.
 */
package com.valvatia.idvaas.di

import org.koin.dsl.ModuleDeclaration

val HealthConnectModuleDefinition: ModuleDeclaration = {
    factory { HealthConnectFlowCallbackDefinition(it) }

    // Repositories
    single { HealthConnectRepositoryDefinition(it) }

    // ViewModels
    factory { HealthConnectViewModelDefinition(it) }
}
