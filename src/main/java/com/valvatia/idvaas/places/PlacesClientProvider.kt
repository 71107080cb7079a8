/*
 * Holds an optional PlacesClient, which is null unless one is passed in.
 */
package com.valvatia.idvaas.places

import com.google.android.libraries.places.api.net.PlacesClient

class PlacesClientProvider(val placesClient: PlacesClient? = null) {
}
