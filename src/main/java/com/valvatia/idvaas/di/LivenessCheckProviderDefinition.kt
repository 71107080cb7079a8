/*
 * Koin definition that binds LivenessCheckProvider to the Facetec-backed implementation, built
 * from the scope's Android Context.
 */
package com.valvatia.idvaas.di

import android.content.Context
import com.valvatia.idvaas.facetec.FacetecLivenessCheckProvider
import com.valvatia.idvaas.flow.liveness.LivenessCheckProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object LivenessCheckProviderDefinition : Function2<Scope, ParametersHolder, LivenessCheckProvider> {
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): LivenessCheckProvider {
        // A new provider is built on each call; whether one is shared depends on the binding kind
        // used.
        return FacetecLivenessCheckProvider(scope.get<Context>())
    }
}
