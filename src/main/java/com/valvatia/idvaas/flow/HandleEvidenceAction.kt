/*
 * Gathers the identity evidence for the flow and hands it to a chain of storing and submitting
 * steps. It downloads the front and back document images from signed URLs read from the validation
 * process. For the selfie, it either downloads an image or reads a stored SHA-256, depending on
 * the zoom toggle. Successes go into one string map and failures into another, and a failed
 * download does not stop the next one. The successes are then re-keyed by evidence type and passed
 * through steps that share hash refs, ending in submission with the flow data.
 */
package com.valvatia.idvaas.flow

import com.valvatia.FeatureToggler
import com.valvatia.credentialwallet.interfaces.EvidenceTypes
import com.valvatia.credentialwalletsdk.UCAName
import com.valvatia.credentialwalletsdk.getParameterValue
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success
import kotlin.jvm.internal.Ref

internal class HandleEvidenceAction(private val manager: FlowManager) {

    suspend operator fun invoke(flowControlData: FlowControlData): Result<FlowControlData, InternalSDKError> {

        // Download errors are kept here rather than returned, keyed by source, and are only
        // reported if the step chain below fails.
        val failures = mutableMapOf<String, InternalSDKError>()
        // Document values are the downloaded images; the selfie value is always a hash, the stored
        // SHA-256 when zoom is enabled, otherwise the hash of the uploaded download.
        val evidenceForCredentials = mutableMapOf<String, String>()

        // Handle evidence for document front/back and selfie
        manager.validationProcess?.let {

            // If there is no validation process or no frontSignedUrl parameter, nothing is
            // written, so the front key is absent from both maps.
            it.getParameterValue(UCAName.Document, "frontSignedUrl")?.let { signedUrl ->

                val frontDocumentMapper: suspend (String) -> Unit = { download ->
                    evidenceForCredentials["frontSignedUrl"] = download
                }

                val frontDocumentError = { error: InternalSDKError ->
                    failures["frontSignedUrl"] = error
                }

                // The Result of this chain is dropped; only the writes into the two maps matter.
                manager.awsDownloader.downloadWithRetries(signedUrl)
                    .suspendMapSuccess(frontDocumentMapper)
                    .mapFailure(frontDocumentError)
            }

        }

        manager.validationProcess?.let {

            // Same handling as the front image, under the backSignedUrl key.
            it.getParameterValue(UCAName.Document, "backSignedUrl")?.let { signedUrl ->

                val backDocumentMapper: suspend (String) -> Unit = { download ->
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

        // With zoom off the selfie is downloaded, and with zoom on it comes from storage under
        // SELFIE_SHA_256.
        if (!FeatureToggler.zoomEnabled) {

            manager.validationProcess?.let {

                // The download goes to SelfieImageStep together with the shared map, and
                // SelfieImageStep writes the selfie entry. A failure is recorded under the selfie
                // key.
                it.getParameterValue(UCAName.Liveness, "signedUrl")?.let { signedUrl ->

                    val selfieImageMapper = { download: String ->
                        SelfieImageStep(manager, evidenceForCredentials)(download)
                    }

                    val selfieImageError = { error: InternalSDKError ->
                        failures["selfie"] = error
                    }

                    manager.awsDownloader.downloadWithRetries(signedUrl)
                        .mapSuccessToResult(selfieImageMapper)
                        .mapFailure(selfieImageError)
                }
            }
        } else {

            // The distinct key selfie_hash_failure lets the error JSON show that the stored hash,
            // not a download, failed.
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

        // These refs start unset; the steps below fill them, and SubmitDocumentEvidence reads
        // them, so the chain order must be kept.
        val frontHash = Ref.ObjectRef<String>()
        val backHash = Ref.ObjectRef<String>()
        val selfieHash = Ref.ObjectRef<String>()

        // Unknown keys map to null and are dropped. For example, a map holding frontSignedUrl and
        // selfie becomes two entries keyed idDocumentFront and selfie.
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
        // front image, the optional back image and the selfie hash go into the refs, which the
        // evidence step then submits. A failure carries the download failures as JSON.
        return Success<Unit, InternalSDKError>(Unit)
            .suspendMapSuccessToResult(StoreFrontDocument(evidenceForCredentialsMapped, manager, frontHash))
            .suspendMapSuccessToResult(BackDocumentStep(evidenceForCredentialsMapped, manager, backHash))
            .suspendMapSuccessToResult(SelfieStep(evidenceForCredentialsMapped, selfieHash))
            .suspendMapSuccessToResult(
                SubmitDocumentEvidence(manager, frontHash, backHash, selfieHash, flowControlData)
            ).suspendMapFailure(
                ErrorsJsonAppender(failures.mapValues { it.value.message })
            )
    }
}
