/*
 * Registers the document flow's dependencies in Koin; each get() call resolves one argument by
 * type from the container.
 */
package com.valvatia.idvaas.di

import com.valvatia.idvaas.flow.document.DocumentRepository
import com.valvatia.idvaas.flow.document.DocumentViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val documentModule = module {
    factory { provideDocumentFlowLogic(get()) }
    factory { provideDocumentFlowCallback(get()) }
    // A single definition means every resolution shares one repository instance.
    single { DocumentRepository(get(), get()) }
    viewModel { DocumentViewModel(get(), get()) }
}
