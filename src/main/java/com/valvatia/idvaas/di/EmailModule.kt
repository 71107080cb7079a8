/*
 * Registers the email flow's Koin definitions, with the same layout as the document module.
 */
package com.valvatia.idvaas.di

import com.valvatia.idvaas.flow.email.EmailRepository
import com.valvatia.idvaas.flow.email.EmailViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val emailModule = module {
    // A factory definition builds a new flow logic on each resolution.
    factory { provideEmailFlowLogic(get()) }
    factory { provideEmailFlowCallback(get()) }
    single { EmailRepository(get(), get()) }
    viewModel { EmailViewModel(get(), get()) }
}
