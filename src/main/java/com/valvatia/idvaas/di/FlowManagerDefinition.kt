/*
 * Builds a FlowManager from seven dependencies resolved out of the Koin scope and passed in
 * constructor-argument order; the parameters holder is ignored, so any parameters supplied when
 * resolving FlowManager have no effect.
 */
package com.valvatia.idvaas.di

import com.valvatia.aws.AWSDownloader
import com.valvatia.connectivity.ConnectivityChecker
import com.valvatia.credentialwallet.interfaces.StorageInterface
import com.valvatia.idvaas.flow.CredentialWalletLogic
import com.valvatia.idvaas.flow.FlowManager
import com.valvatia.idvaas.flow.FlowProvider
import com.valvatia.idvaas.flow.liveness.LivenessCheckProvider
import com.valvatia.idvaas.service.sip.SipProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object FlowManagerDefinition : Function2<Scope, ParametersHolder, FlowManager> {
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): FlowManager {
        // Each scope.get throws if its type is not bound, so FlowManager cannot be created unless
        // all seven types are registered.
        return FlowManager(
            scope.get<FlowProvider>(),
            scope.get<CredentialWalletLogic>(),
            scope.get<LivenessCheckProvider>(),
            scope.get<SipProvider>(),
            scope.get<AWSDownloader>(),
            scope.get<ConnectivityChecker>(),
            scope.get<StorageInterface>(),
        )
    }
}
