/*
 * Wraps an already-built LoggingInterface as a Koin definition so an externally supplied logger
 * can be registered in a module.
 */
package com.valvatia.idvaas.di

import com.valvatia.credentialwallet.interfaces.LoggingInterface
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class LoggingInterfaceDefinition(private val loggingInterface: LoggingInterface) :
    Function2<Scope, ParametersHolder, LoggingInterface> {
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): LoggingInterface {
        // Every call returns the same captured instance, even under a factory binding.
        return loggingInterface
    }
}
