/*
 * Stand-in for Google Places (com.google.android.libraries.places): not served here. The project
 * only holds an optional client of this type (places/PlacesClientProvider), so only the type is
 * given; nothing in this build makes one.
 */
package com.google.android.libraries.places.api.net

interface PlacesClient
