/*
 * Holds the flow that MockResponseLoaderActivity completes; while null, results are dropped.
 */
package com.valvatia.identity.rn.sdk.mock

object MockResponseLoaderSingleton {
    internal var mockResponseLoaderUserInputFlowImplementation: MockResponseLoaderUserInputFlowImplementation? =
        null
}
