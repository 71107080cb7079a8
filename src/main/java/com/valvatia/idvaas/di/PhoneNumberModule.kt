/*
 * Wires the phone-number flow for Koin: the view model depends on the repository and the callback,
 * and the repository in turn depends on the flow logic.
 */
package com.valvatia.idvaas.di

import com.valvatia.idvaas.flow.phone.PhoneNumberFlowCallback
import com.valvatia.idvaas.flow.phone.PhoneNumberFlowLogic
import com.valvatia.idvaas.flow.phone.PhoneNumberRepository
import com.valvatia.idvaas.flow.phone.PhoneNumberViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

internal val phoneNumberModule: Module = module(createdAtStart = false) {
    // A factory definition, so each resolution creates a new instance.
    factory<PhoneNumberFlowLogic>(definition = PhoneNumberLogicFactory)
    factory<PhoneNumberFlowCallback>(definition = PhoneNumberCallbackFactory)
    // A single definition, so the repository keeps the first flow logic it receives, even though
    // the logic itself is a factory, for as long as the Koin container lives.
    single<PhoneNumberRepository>(definition = PhoneNumberRepositoryFactory)
    viewModel<PhoneNumberViewModel>(definition = PhoneNumberViewModelFactory)
}
