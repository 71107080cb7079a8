/*
 * Wraps a PlacesClient captured at construction into a new PlacesClientProvider each time the
 * definition is resolved.
 */
package com.valvatia.idvaas.di

import com.valvatia.idvaas.places.PlacesClientProvider
import com.google.android.libraries.places.api.net.PlacesClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class PlacesClientProviderDefinition(private val placesClient: PlacesClient?) :
    Function2<Scope, ParametersHolder, PlacesClientProvider> {
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): PlacesClientProvider {
        // The client may be null and is passed through unchanged, so PlacesClientProvider receives
        // that null.
        return PlacesClientProvider(placesClient)
    }
}
