/*
 * Koin definition that builds a ProgressViewModel from the coroutine context provider, the loading
 * activity notifier and the progress provider, all resolved from the requesting scope.
 */
package com.valvatia.idvaas.di

import com.valvatia.idvaas.flow.ProgressProvider
import com.valvatia.idvaas.shared.CoroutineContextProvider
import com.valvatia.idvaas.ui.progress.LoadingActivityNotifier
import com.valvatia.idvaas.ui.progress.ProgressViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ProgressViewModelFactory : (Scope, ParametersHolder) -> ProgressViewModel {
    /**
     * The notifier and progress provider are singles in LoadingModuleDefinition, so every
     * ProgressViewModel created here works with the same two instances.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) =
        ProgressViewModel(
            coroutineContextProvider = scope.get<CoroutineContextProvider>(),
            activityNotifier = scope.get<LoadingActivityNotifier>(),
            progressProvider = scope.get<ProgressProvider>()
        )
}
