/*
 * Names the liveness provider that FacetecLivenessCheckProvider reports as providerName.
 */
package com.valvatia.idvaas.facetec

const val FACETEC_PROVIDER_NAME = "facetec"
