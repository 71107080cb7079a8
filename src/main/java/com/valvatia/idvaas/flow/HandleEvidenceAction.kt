package com.valvatia.idvaas.flow

import com.valvatia.FeatureToggler
import com.valvatia.credentialwallet.interfaces.EvidenceTypes
import com.valvatia.credentialwalletsdk.UCAName
import com.valvatia.credentialwalletsdk.getParameterValue
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success

/**
 * Collects document and selfie evidence, then runs the store, reference, flow-update and
 * flow-control steps in order.
 */
internal class HandleEvidenceAction(private val manager: FlowManager) {

    suspend operator fun invoke(flowControlData: FlowControlData): Result<FlowControlData, InternalSDKError> {

        // Download failures are kept here, keyed by evidence name, and do not stop the flow; they
        // reach flowControlFailure only when the chain fails.
        val failures = mutableMapOf<String, InternalSDKError>()
        // Values are ByteArray for downloads but a String selfie hash when zoom is enabled, hence
        // Any.
        val evidenceForCredentials = mutableMapOf<String, Any?>()

        // Handle evidence for document front/back and selfie
        manager.validationProcess?.let {

            // If no signed URL is present, the evidence is skipped and nothing is recorded in
            // either map.
            it.getParameterValue(UCAName.Document, "frontSignedUrl")?.let { signedUrl ->

                val frontDocumentMapper: suspend (ByteArray) -> Unit = { download ->
                    evidenceForCredentials["frontSignedUrl"] = download
                }

                val frontDocumentError = { error: InternalSDKError ->
                    failures["frontSignedUrl"] = error
                }

                // The download result is used only through the two callbacks, which fill the maps
                // above.
                manager.awsDownloader.downloadWithRetries(signedUrl)
                    .suspendMapSuccess(frontDocumentMapper)
                    .mapFailure(frontDocumentError)
            }

        }

        manager.validationProcess?.let {

            it.getParameterValue(UCAName.Document, "backSignedUrl")?.let { signedUrl ->

                val backDocumentMapper: suspend (ByteArray) -> Unit = { download ->
                    evidenceForCredentials["backSignedUrl"] = download
                }

                val backDocumentError = { error: InternalSDKError ->
                    failures["backSignedUrl"] = error
                }

                manager.awsDownloader.downloadWithRetries(signedUrl)
                    .suspendMapSuccess(backDocumentMapper)
                    .mapFailure(backDocumentError)
            }
        }

        // With zoom enabled, the selfie is the stored SHA-256 value instead of downloaded image
        // bytes.
        if (!FeatureToggler.zoomEnabled) {

            manager.validationProcess?.let {

                it.getParameterValue(UCAName.Liveness, "signedUrl")?.let { signedUrl ->

                    val selfieImageMapper = { download: ByteArray ->
                        evidenceForCredentials["selfie"] = download
                    }

                    val selfieImageError = { error: InternalSDKError ->
                        failures["selfie"] = error
                    }

                    manager.awsDownloader.downloadWithRetries(signedUrl)
                        .mapSuccess(selfieImageMapper)
                        .mapFailure(selfieImageError)
                }
            }
        } else {

            val selfieHashFailure = { error: InternalSDKError ->
                failures["selfie_hash_failure"] = error
            }

            val selfieHashMapper: suspend (String) -> Unit = { value ->
                evidenceForCredentials["selfie"] = value
            }

            manager.dataStorageInterface.getWithStorageKey(StorageKey.SELFIE_SHA_256)
                .suspendMapSuccess(selfieHashMapper)
                .mapFailure(selfieHashFailure)

        }

        // Set by the step callbacks below; they stay null if a step never calls back.
        var lastEvidenceType: Pair<EvidenceTypes, Any>? = null
        var lastFlowUpdate: FlowControlData? = null
        var lastFlow: Pair<FlowControlData, EvidenceTypeResponse?>? = null

        // Maps the string keys to EvidenceTypes and drops any other key.
        val evidenceForCredentialsMapped = evidenceForCredentials.mapNotNull {

            when (it.key) {

                "frontSignedUrl" -> {
                    EvidenceTypes.idDocumentFront to it.value
                }

                "backSignedUrl" -> {
                    EvidenceTypes.idDocumentBack to it.value
                }

                "selfie" -> {
                    EvidenceTypes.selfie to it.value
                }

                else -> null
            }
        }.toMap()

        // Success(Unit) seeds the chain: each step runs only after the previous one succeeds. The
        // flowControlUpdater arguments are evaluated after the first three steps have run, so they
        // carry the values set by those callbacks.
        return Success(Unit)
            .suspendMapSuccessToResult(
                evidenceStorer(
                    evidenceForCredentialsMapped,
                    manager
                ) { last ->
                    lastEvidenceType = last
                }
            ).suspendMapSuccessToResult(
                evidenceRefStorer(
                    evidenceForCredentialsMapped
                ) { flow ->
                    lastFlow = flow
                }
            ).suspendMapSuccessToResult(
                evidenceFlowUpdater(
                    evidenceForCredentialsMapped,
                    manager
                ) { flow ->
                    lastFlowUpdate = flow
                }
            ).suspendMapSuccessToResult(
                flowControlUpdater(
                    manager,
                    lastEvidenceType,
                    lastFlowUpdate,
                    lastFlow,
                    flowControlData
                )
            ).suspendMapFailure(
                flowControlFailure(failures)
            )
    }
}
