package com.valvatia.verify

import com.valvatia.verify.controller.VerifyController

class CivicVerify
/**
 * Creates a new instance of the CivicVerify SDK.
 * @param config The configuration settings to use
 */
(private val config: CivicVerifyConfig) {

    // One controller per instance, built from the config at construction and reused by every
    // start.
    private var verifyController: VerifyController = VerifyController(config)

    /**
     * Starts the process of validating that the user has passed a Civic Verification
     * request.
     *
     * @param requestToken The token of the request to verify.
     * @param verifyResultCallback Receives the result of the verification.
     */
    fun start(requestToken: String, verifyResultCallback: VerifyResultCallback<CivicVerifyResult>) {
        // The callback is set before start so the controller already holds it when a result
        // arrives.
        verifyController.verifyResultCallback = verifyResultCallback
        verifyController.start(requestToken)
    }

    /**
     * Should be called when class is not being used to cleanup resources.
     */
    fun dispose(){
        // Releases controller resources held by this instance.
        verifyController.dispose()
    }
}
