package com.valvatia.idvaas.flow

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.valvatia.credentialwallet.interfaces.EvidenceTypes
import com.valvatia.credentialwallet.interfaces.ValidationProcess
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result

class FlowManager(
    private val context: Context,
    private val apiListener: ((ApiResult) -> Unit)?,
    private val uiListener: ((UIResult) -> Unit)?,
    private val configuration: IdvaasConfiguration,
    private val flowInterface: FlowInterface,
    private val credentialWalletLogic: CredentialWalletLogic,
    private val dataStorageInterface: DataStorage,
    private val authenticationModule: IAuthenticationModule,
    private val reachabilityInterface: ReachabilityInterface,
    private val pollIntervalMs: Long = POLL_INTERVAL_MS,
    private val bridge: DispatcherService
) : OnSharedMessageListener {
    private val progressState = MutableLiveData<ProgressState>()
    private val instructionState = MutableLiveData<InstructionState>()
    private var synchValidations: MutableMap<String, SynchValidation?> =
        mutableMapOf()
    var processId: String? = null

    private var validationProcess: ValidationProcess? = null

    /**
     * Persists the new process id, mirrors it in memory and rebuilds the per-step validation map,
     * so all three stay in step with the latest process returned by the wallet.
     */
    private fun updateValidationProcess(process: ValidationProcess) {
        this.validationProcess = process
        // Write over previous data
        setWithStorageKey(dataStorageInterface, StorageKey.PROCESS_ID, process.id)
        this.processId = process.id

        parseSynchValidations(process)
    }

    private fun parseSynchValidations(data: ValidationProcess) {
        // Cleared first so validations missing from the new process do not linger. A null
        // validationGroups leaves the map empty.
        synchValidations.clear()

        data.validationGroups?.forEach { groupResults ->
            groupResults.validations.forEach { validation ->
                if (validation.step is Selfie) {
                    // A later selfie validation in any group overwrites an earlier one, so only
                    // the last match per step type is kept.
                    synchValidations[DATA_ID_SELFIE] = SynchValidation.SynchSelfieValidation(validation)
                } else if (validation.step is MobileNumber) {
                    synchValidations[DATA_ID_MOBILE_NUMBER] = SynchValidation.SynchMobileNumberValidation(validation)
                } else if (validation.step is IdDocument) {
                    synchValidations[DATA_ID_ID_DOCUMENT] = SynchValidation.SynchIdDocumentValidation(validation)
                }
            }
        }
    }

    /**
     * Selfie MD5 step.
     */
    private inner class SelfieMd5Step :
        suspend (FlowControlData) -> com.valvatia.idvaas.shared.util.Result<FlowControlData, InternalSDKError> {
        override suspend fun invoke(
            data: FlowControlData
        ): com.valvatia.idvaas.shared.util.Result<FlowControlData, InternalSDKError> {
            // Progress is reported before any storage read, so the liveness state is shown even if
            // a read fails.
            changeProgress(ProgressState.VerifyingLiveness, data.onSoftCloseIgnite)
            return getWithStorageKey(dataStorageInterface, StorageKey.SELFIE_MD5)
                .suspendMapSuccessToResult(
                    next = SelfieSha256Step(data)
                )
        }
    }

    /**
     * Get Selfie SHA256 and continue.
     */
    private inner class SelfieSha256Step(private val data: FlowControlData) :
        suspend (String) -> com.valvatia.idvaas.shared.util.Result<FlowControlData, InternalSDKError> {
        override suspend fun invoke(
            selfieMd5: String
        ): com.valvatia.idvaas.shared.util.Result<FlowControlData, InternalSDKError> {
            return getWithStorageKey(dataStorageInterface, StorageKey.SELFIE_SHA_256)
                .suspendMapSuccessToResult(
                    next = SelfieValidationStep(selfieMd5, data)
                )
        }
    }

    /**
     * Fetch validation evidence and request validation step.
     */
    private inner class SelfieValidationStep(
        private val selfieMd5: String,
        private val flowControlData: FlowControlData
    ) : suspend (String) -> com.valvatia.idvaas.shared.util.Result<FlowControlData, InternalSDKError> {

        override suspend fun invoke(
            selfieSha256: String
        ): com.valvatia.idvaas.shared.util.Result<FlowControlData, InternalSDKError> {
            // The result of this fetch is discarded. On failure the stored bitmap is uploaded
            // instead, and the liveness request below is sent either way.
            credentialWalletLogic
                // first step retrieve selfie
                .fetchValidationEvidence(value = selfieSha256)
                // handle failure result; its outcome is not used further
                .suspendMapFailure(next = SelfieBitmapFallback())

            // Null only when processId is null, which falls through to the Fail below.
            val result = processId?.let { processId ->
                LivenessStepRequest(
                    md5 = selfieMd5,
                    sha = selfieSha256,
                    validationProcess = validationProcess
                )
                    // transform to  the liveness step
                    .toValidationStep()
                    // update the process with liveness step
                    .let { livenessStep ->
                        credentialWalletLogic.executeValidationStep(
                            processId = processId,
                            step = livenessStep
                        )
                            //update the validation process
                            .mapSuccess(UpdateValidationProcessStep())
                            // provide the flow control data
                            .mapSuccess(FlowControlDataProvider(flowControlData))
                    }
            }

            return result ?: Fail(
                InternalSDKError(
                    errorCode = InternalSDKError.ErrorCode.InternalError,
                    context = "Validation Process is missing",
                    verificationStep = InternalSDKError.VerificationStep.SELFIE
                )
            )
        }
    }
    /**
     * Fallback for a failed evidence fetch. It reads the stored selfie bitmap, stores it as JPEG
     * evidence and saves the returned hash. The outer Result comes from the storage read and the
     * inner one from the later storage writes.
     */
    private inner class SelfieBitmapFallback :
        suspend (InternalSDKError) -> com.valvatia.idvaas.shared.util.Result<com.valvatia.idvaas.shared.util.Result<String, InternalSDKError>, InternalSDKError> {
        override suspend fun invoke(
            e: com.valvatia.idvaas.shared.error.InternalSDKError
        ): com.valvatia.idvaas.shared.util.Result<com.valvatia.idvaas.shared.util.Result<String, InternalSDKError>, InternalSDKError> {
            return getWithStorageKey(
                storage = dataStorageInterface,
                key = StorageKey.SELFIE_BITMAP
            ).suspendMapSuccessToResult(
                StoreSelfieImageStep()
            )
        }
    }
    private inner class UpdateValidationProcessStep : (ValidationProcess) -> Unit {
        override fun invoke(process: ValidationProcess) {
            updateValidationProcess(process)
        }
    }

    /**
     * Ignores its Unit input and returns the data captured at construction, so the caller's flow
     * data passes through unchanged.
     */
    class FlowControlDataProvider(private val flowControlData: FlowControlData) : (Unit) -> FlowControlData {
        override fun invoke(it: Unit) = flowControlData
    }



    /**
     * Saves under SELFIE_SHA_256 the value returned by storeValidationEvidence.
     */
    private inner class StoreSelfieSha256Step : (String) -> com.valvatia.idvaas.shared.util.Result<String, InternalSDKError> {
        override fun invoke(selfieHash: String) =
            setWithStorageKey(
                storage = dataStorageInterface,
                key = StorageKey.SELFIE_SHA_256,
                value = selfieHash
            )
    }

    private inner class StoreSelfieImageStep :
        suspend (String) -> com.valvatia.idvaas.shared.util.Result<com.valvatia.idvaas.shared.util.Result<String, InternalSDKError>, InternalSDKError> {
        override suspend fun invoke(
            selfie: String
        ): com.valvatia.idvaas.shared.util.Result<com.valvatia.idvaas.shared.util.Result<String, InternalSDKError>, InternalSDKError> {
            return credentialWalletLogic
                .storeValidationEvidence(
                    type = EvidenceTypes.selfie,
                    mimeType = "image/jpeg",
                    value = selfie
                ).mapSuccess(StoreSelfieSha256Step())
        }
    }

    /**
     * Same steps as SelfieBitmapFallback: read the stored bitmap, store it as JPEG evidence, then
     * save the hash.
     */
    private inner class SelfieImageBitmapFallback :
        suspend (InternalSDKError) -> com.valvatia.idvaas.shared.util.Result<com.valvatia.idvaas.shared.util.Result<String, InternalSDKError>, InternalSDKError> {
        override suspend fun invoke(
            e: InternalSDKError
        ): com.valvatia.idvaas.shared.util.Result<com.valvatia.idvaas.shared.util.Result<String, InternalSDKError>, InternalSDKError> {
            return getWithStorageKey(
                storage = dataStorageInterface,
                key = StorageKey.SELFIE_BITMAP
            ).suspendMapSuccessToResult(
                StoreSelfieImageStep()
            )
        }
    }

    private inner class SelfieImageUpdateValidationStep : (ValidationProcess) -> Unit {
        override fun invoke(process: ValidationProcess) {
            updateValidationProcess(process)
        }
    }

    /**
     * Ignores its Unit input and returns the flow data given at construction.
     */
    class SelfieImageFlowControlProvider(private val flowControlData: FlowControlData) : (Unit) -> FlowControlData {
        override fun invoke(it: Unit) = flowControlData
    }

}
