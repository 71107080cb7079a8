package com.valvatia.idvaas.di

import com.valvatia.idvaas.flow.verification.VerificationCodeFlowCallback
import com.valvatia.idvaas.flow.verification.VerificationCodeFlowLogic
import com.valvatia.idvaas.flow.verification.VerificationCodeRepository
import com.valvatia.idvaas.flow.verification.VerificationCodeViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

internal val verificationCodeModule = module {
    factory<VerificationCodeFlowLogic> { createVerificationCodeFlowLogic() }
    factory<VerificationCodeFlowCallback> { createVerificationCodeFlowCallback() }

    // single keeps one shared VerificationCodeRepository, while the factory lines above build a
    // new instance on every injection.
    single{ VerificationCodeRepository(get(), get()) }

    viewModel { VerificationCodeViewModel(get(), get()) }

}
