/*
 * Turns an identity SDK reply into the data a React Native bridge hands to JavaScript, either as a
 * promise outcome or as an event. getArguments maps each IdentityResult to a ResultType and a
 * WritableMap of fields. toPromiseResponse adds the resultType name, appends evidence requests on
 * success, picks resolve or reject and pulls out an error message. toEventResponse pairs the event
 * name with the map. Each getArguments call builds new maps, so the two outputs share no state.
 */
package com.valvatia.identity.rn.sdk.data

import android.text.TextUtils
import com.valvatia.identity.IdentityReplyResponse
import com.valvatia.identity.IdentityResult
import com.valvatia.identity.ResponseCategory
import com.valvatia.identity.rn.sdk.CivicIdentityModule
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.NoSuchKeyException
import com.facebook.react.bridge.WritableMap

/**
 * Wraps a single reply; all output is derived from it on demand, and nothing is cached.
 */
internal data class ReplyResponse(
    val identityReplyResponse: IdentityReplyResponse
) {
    /**
     * Chooses by result. SUCCESS carries ids, tokens and non-evidence credential requests. MISSING
     * gets a fixed error with code 999, while FAILURE and PROCESSING wrap the reply's own error.
     * CANCELLED and VERIFICATION_PENDING send an empty map, and CONSTRAINTS_FAILED carries ids,
     * tokens and an optional summary. Every branch returns its own pair.
     */
    private fun getArguments(): Pair<ResultType, WritableMap> {
        return when (identityReplyResponse.identityResult) {
            IdentityResult.SUCCESS -> {
                val map = Arguments.createMap().apply {
                    putString(
                        "transactionIdentifier", identityReplyResponse.transactionIdentifier
                    )
                    // A null auth id or token becomes an empty string, so the JS side always finds
                    // both keys.
                    putString("identityAuthId", identityReplyResponse.identityAuthId ?: "")
                    putString("identityAuthToken", identityReplyResponse.identityAuthToken ?: "")
                    val credentialsArray = Arguments.createArray()
                    // Only non-evidence requests go here; evidence requests are added separately
                    // by appendEvidences, and only for SUCCESS. For example, three requests with
                    // one EVIDENCE give two entries here and one there.
                    identityReplyResponse.httpRequestList.filter { it.responseCategory != ResponseCategory.EVIDENCE }
                        .forEach {
                            credentialsArray.pushMap(
                                CivicIdentityModule.getDsrResponseHttpRequestResponse(
                                    it
                                )
                            )
                        }
                    putArray("credentialHttpRequests", credentialsArray)
                }
                return Pair(ResultType.SUCCESS, map)
            }
            IdentityResult.MISSING -> {
                val map = Arguments.createMap().apply {
                    putMap(
                        "error", CivicIdentityModule.createErrorMap(
                            "Unable to satisfy request, missing credentials",
                            999,
                            "MissingCredentials",
                        )
                    )
                    // MISSING and FAILURE keep the transaction identifier, PROCESSING does not.
                    putString(
                        "transactionIdentifier", identityReplyResponse.transactionIdentifier
                    )
                }
                return Pair(ResultType.ERROR, map)
            }
            IdentityResult.FAILURE -> {
                val map = Arguments.createMap().apply {
                    putMap(
                        "error",
                        CivicIdentityModule.createErrorMap(identityReplyResponse.error)
                    )
                    putString(
                        "transactionIdentifier", identityReplyResponse.transactionIdentifier
                    )
                }
                return Pair(ResultType.ERROR, map)
            }
            IdentityResult.PROCESSING -> {
                val map = Arguments.createMap().apply {
                    putMap(
                        "error",
                        CivicIdentityModule.createErrorMap(identityReplyResponse.error)
                    )
                }
                // PROCESSING resolves the promise yet still carries an error map, so its message
                // still reaches getErrorString.
                return Pair(ResultType.PROCESSING, map)
            }
            IdentityResult.USER_CANCELLED -> {
                val map = Arguments.createMap()
                return Pair(ResultType.CANCELLED, map)
            }
            IdentityResult.VERIFICATION_PENDING -> {
                val map = Arguments.createMap()
                return Pair(ResultType.VERIFICATION_PENDING, map)
            }
            IdentityResult.CONSTRAINTS_FAILED -> {
                val map = Arguments.createMap()
                map.putString(
                    "transactionIdentifier", identityReplyResponse.transactionIdentifier
                )
                map.putString("identityAuthId", identityReplyResponse.identityAuthId ?: "")
                map.putString("identityAuthToken", identityReplyResponse.identityAuthToken ?: "")
                // readableSummary is written only when a summary exists; otherwise the key is
                // absent.
                identityReplyResponse.constraintsFailedSummary?.let {
                    map.putString("readableSummary", it.readableSummary)
                }
                return Pair(ResultType.CONSTRAINTS_FAILED, map)
            }
        }
    }

    /**
     * Writes evidenceHttpRequests, an empty array when no request is EVIDENCE; it is called only
     * for a SUCCESS result.
     */
    private fun appendEvidences(args: WritableMap) {
        val evidencesArray = Arguments.createArray()
        identityReplyResponse.httpRequestList.filter { it.responseCategory == ResponseCategory.EVIDENCE }
            .forEach {
                evidencesArray.pushMap(CivicIdentityModule.getDsrResponseHttpRequestResponse(it))
            }
        args.putArray("evidenceHttpRequests", evidencesArray)
    }

    /**
     * Returns null when there is no error map, no message, or an empty message. A missing error
     * key, as in SUCCESS, CANCELLED, VERIFICATION_PENDING and CONSTRAINTS_FAILED, ends in null
     * whether getMap returns null or throws NoSuchKeyException.
     */
    private fun getErrorString(args: WritableMap): String? {
        // Extract the optional error message before passing it back to the JS side.
        var errorString: String? = null
        try {
            val errorMap = args.getMap("error")
            val errorMessage = errorMap?.getString("message")
            errorString = if (TextUtils.isEmpty(errorMessage)) null else errorMessage
        } catch (ex: NoSuchKeyException) {
            // There may not be an error string.
        }

        return errorString
    }

    fun toPromiseResponse(): ReplyPromiseResponse {
        // args is the map from the first getArguments call; later calls rebuild fresh maps and are
        // used only for their ResultType, so all additions must go to args.
        val args = this.getArguments().second
        args.putString("resultType", getArguments().first.promiseName)

        // Only ERROR rejects; CONSTRAINTS_FAILED resolves here though its event name is onError.
        // For example, FAILURE gives ERROR, resultType "ERROR", REJECT, and the message from the
        // reply's error.
        val type = when (getArguments().first) {
            ResultType.SUCCESS -> PromiseResponseType.RESOLVE
            ResultType.ERROR -> PromiseResponseType.REJECT
            ResultType.PROCESSING -> PromiseResponseType.RESOLVE
            ResultType.CANCELLED -> PromiseResponseType.RESOLVE // Note: There is no cancelled type.
            ResultType.VERIFICATION_PENDING -> PromiseResponseType.RESOLVE
            ResultType.CONSTRAINTS_FAILED -> PromiseResponseType.RESOLVE
        }
        if (getArguments().first == ResultType.SUCCESS) this.appendEvidences(args)

        val error = getErrorString(args)
        // The optional error message is passed along with the response as well.
        return ReplyPromiseResponse(type, args, error)
    }

    fun toEventResponse(): ReplyEventResponse {
        // Builds two separate maps; the event carries the second one, which has no resultType or
        // evidence entries.
        return ReplyEventResponse(getArguments().first.eventName, getArguments().second)
    }
}
