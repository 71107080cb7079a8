/*
 * Answers fetchScopeRequest with a fixed scope-request JSON string after a one-second pause and
 * makes no network call. Every request gets the same Success value whatever it contains; the
 * request is only logged. The JSON follows the shape of the sip data classes, so code that parses
 * a real response can be exercised with it.
 */
package com.valvatia.idvaas.service.sip

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success
import timber.log.Timber

/**
 * Implements SipService, so any code that takes a SipService can use it.
 */
class DemoSipImplementation : SipService {

    /**
     * Never yields an InternalSDKError. Thread.sleep blocks the calling thread for a full second,
     * so call this off the main thread to avoid freezing the UI.
     */
    override fun fetchScopeRequest(request: FetchDsrRequest): Result<String, InternalSDKError> {
        // Logs the request through Timber at debug level, using the request's toString.
        Timber.d("[Demo SIP] fetchScopeRequest request=$request")

        // simulate network request
        Thread.sleep(1000)

        // Each escaped \$ gives a literal dollar sign, so the JSON carries the text $name and a
        // $eq key. That key matches Condition's SerializedName. The credentialItems entry follows
        // the fields of CredentialItem and Constraints, and its constraints object has no claims
        // list, which Constraints allows because claims defaults to null.
        return Success("{\n" +
                "  \"payload\": {\n" +
                "    \"version\": \"1\",\n" +
                "    \"id\": \"02faaae4-358d-4a06-94ab-a6ca39879b3f\",\n" +
                "    \"requesterInfo\": {\n" +
                "      \"app\": {\n" +
                "        \"id\": \"APP_ID\",\n" +
                "        \"name\": \"Demo App\",\n" +
                "        \"logo\": \"https://dev-hosted-sip.example/scopeRequest/preprod/img/logo-in-testing.png\",\n" +
                "        \"description\": \"\$name would like to access the following data on your identity\",\n" +
                "        \"primaryColor\": \"A80B00\",\n" +
                "        \"secondaryColor\": \"FFFFFF\"\n" +
                "      },\n" +
                "      \"requesterId\": \"REQUESTER_ID\"\n" +
                "    },\n" +
                "    \"timestamp\": \"2019-08-16T07:32:15.601Z\",\n" +
                "    \"credentialItems\": [\n" +
                "      {\n" +
                "        \"credential\": \"credential-cvc:IdDocument-v1\",\n" +
                "        \"identifier\": \"credential-cvc:IdDocument-v1\",\n" +
                "        \"constraints\": {\n" +
                "          \"meta\": {\n" +
                "            \"credential\": \"credential-cvc:IdDocument-v1\",\n" +
                "            \"issuer\": {\n" +
                "              \"is\": {\n" +
                "                \"\$eq\": \"did:ethr:0x1a88a35421a4a0d3e13fe4e8ebcf18e9a249dc5a\"\n" +
                "              }\n" +
                "            }\n" +
                "          }\n" +
                "        }\n" +
                "      }\n" +
                "    ],\n" +
                "    \"channels\": {\n" +
                "      \"eventsURL\": \"https://api.example/preprod/v3/scopeRequest/02faaae4-358d-4a06-94ab-a6ca39879b3f\"\n" +
                "    }\n" +
                "  },\n" +
                "  \"signature\": \"367d8bd8528f0712132b8833ee94d4a236f5e466e583c7151ff9419c9207aef22f5f0b1604f9d4a5a2731f7d8f15fc3d99e943ac26f9ff546030341bd0a4cbe5\",\n" +
                "  \"algorithm\": \"ES256\",\n" +
                "  \"xpub\": \"04378df3e480e626541daec66c4bbad532430d28e1ecb6b70a03313fc07fbad5c0d8b26410eac8f0b1a448898cbed9d714fd9cab2a8d1a7885bfbb48bd673da03c\"\n" +
                "}")
    }
}
