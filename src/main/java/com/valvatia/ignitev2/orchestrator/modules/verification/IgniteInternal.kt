/*
 * Lists the operations the verification module drives on its identity backend: initialization,
 * metadata, user setup, and a resolve call followed by a reply. Every result comes back through an
 * IdentityResultCallback, not a return value, so each call needs a callback. Reply's
 * collection-complete callback is optional and defaults to null.
 */
package com.valvatia.ignitev2.orchestrator.modules.verification

import com.valvatia.identity.IdentityReplyResponse
import com.valvatia.identity.IdentityReplySummaryRequest
import com.valvatia.identity.IdentityResolveSummary
import com.valvatia.identity.IdentityResolveSummaryRequest
import com.valvatia.identity.IdentityResultCallback
import com.valvatia.identity.MetaData
import com.valvatia.identity.UserIdentityResponse

interface IgniteInternal {
    fun initialize()
    fun setMetaData(metaDataMap: Map<MetaData, String>)
    fun setupUser(
        userId: String?,
        mnemonic: List<String>?,
        userIdentityResultCallback: IdentityResultCallback<UserIdentityResponse>
    )
    fun reply(
        identityResolveRequest: IdentityReplySummaryRequest,
        identityResponseCallback: IdentityResultCallback<IdentityReplyResponse>,
        collectionCompleteCallback: IdentityResultCallback<Unit>? = null
    )
    fun resolve(
        identityResolveRequest: IdentityResolveSummaryRequest,
        callback: IdentityResultCallback<IdentityResolveSummary>
    )
}
