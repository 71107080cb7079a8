/*
 * Registers the no-internet flow with Koin: a new callback is built on every request, and the view
 * model uses the viewModel DSL; nothing is created eagerly at start.
 */
package com.valvatia.idvaas.di

import com.valvatia.idvaas.flow.nointernet.NoInternetFlowCallback
import com.valvatia.idvaas.flow.nointernet.NoInternetViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

internal val noInternetModule: Module = module(createdAtStart = false) {
    factory<NoInternetFlowCallback>(definition = NoInternetFlowCallbackFactory)
    viewModel<NoInternetViewModel>(definition = NoInternetViewModelFactory)
}
