/*
 * Registers the Live ID definitions with Koin, passing each request's parameters through to the
 * matching definition.
 */
package com.valvatia.idvaas.di

import org.koin.dsl.ModuleDeclaration

val LiveIdModuleDefinition: ModuleDeclaration = {
    // Flow logic
    factory { LiveIdFlowLogicDefinition(it) }

    // Flow callback
    factory { LiveIdFlowCallbackDefinition(it) }

    // Repositories
    single { LiveIdRepositoryDefinition(it) }

    // ViewModels
    factory { LiveIdViewModelDefinition(it) }
}
