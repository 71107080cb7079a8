/*
 * Koin definition that creates a LoadingActivityNotifier with no dependencies;
 * LoadingModuleDefinition registers it as a single, so one notifier is shared.
 */
package com.valvatia.idvaas.di

import com.valvatia.idvaas.ui.progress.LoadingActivityNotifier
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LoadingActivityNotifierFactory : (Scope, ParametersHolder) -> LoadingActivityNotifier {
    override fun invoke(scope: Scope, params: ParametersHolder) = LoadingActivityNotifier()
}
