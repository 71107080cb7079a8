/*
 * Wires the SSN flow: a factory callback feeds a view model declared through Koin's viewModel DSL,
 * and neither is created at start.
 */
package com.valvatia.idvaas.di

import com.valvatia.idvaas.flow.ssn.SsnFlowCallback
import com.valvatia.idvaas.flow.ssn.SsnViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

internal val ssnModule: Module = module(createdAtStart = false) {
    // Each resolution yields a new callback.
    factory<SsnFlowCallback>(definition = SsnCallbackFactory)
    viewModel<SsnViewModel>(definition = SsnViewModelFactory)
}
