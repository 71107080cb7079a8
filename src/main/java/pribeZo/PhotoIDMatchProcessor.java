/*
 * Runs a face scan together with an ID document scan. After a session token arrives, the session
 * is launched with this object acting as both the face and the ID scan processor. Face results go
 * to ProcessorLogic in the capture mode given at construction, and a face success ends with
 * succeed() rather than a results blob. The ID step only checks the scan status, then either drops
 * pending HTTP requests and cancels, or marks success. Both phases write the same isSuccess flag,
 * so callers see the result of whichever phase wrote it last.
 */
package pribeZo;

import android.content.Context;

import com.valvatia.idvaas.flow.FaceCaptureMode;
import com.facetec.sdk.FaceTecCustomization;
import com.facetec.sdk.FaceTecFaceScanProcessor;
import com.facetec.sdk.FaceTecFaceScanResultCallback;
import com.facetec.sdk.FaceTecIDScanProcessor;
import com.facetec.sdk.FaceTecIDScanResult;
import com.facetec.sdk.FaceTecIDScanResultCallback;
import com.facetec.sdk.FaceTecIDScanStatus;
import com.facetec.sdk.FaceTecSessionActivity;
import com.facetec.sdk.FaceTecSessionResult;

import pribeZo.http.FacetecHttpClientImplementation;
import pribeZo.http.FacetecServiceCallback;
import pribeZo.http.FacetecServiceError;
import pribeZo.http.FacetecServiceFaceResponse;
import pribeZo.http.FacetecServiceSessionResponse;

import java.util.Objects;

import timber.log.Timber;

public class PhotoIDMatchProcessor extends Processor implements FaceTecFaceScanProcessor, FaceTecIDScanProcessor, FacetecServiceCallback {
    private FaceTecFaceScanResultCallback faceScanResultCallback;
    private FaceTecIDScanResultCallback idScanResultCallback;
    private boolean isSuccess = false;
    private boolean isNetworkError = false;
    private IdentityAuthTokenCallback identityAuthTokenCallback;
    private FacetecErrorLogCallback errorLogger;
    private Context context;
    private SessionTokenErrorCallback sessionTokenErrorCallback;
    /**
     * Unlike the fixed modes of the other processors, the caller chooses this mode, and it is
     * passed unchanged to ProcessorLogic.
     */
    private FaceCaptureMode faceCaptureMode;

    /**
     * Constructor that sets up references to objects from calling Activity.
     */
    public PhotoIDMatchProcessor(
            final Context context,
            FaceCaptureMode faceCaptureMode,
            IdentityAuthTokenCallback identityAuthTokenCallback,
            final SessionTokenErrorCallback sessionTokenErrorCallback,
            FacetecErrorLogCallback facetecErrorLogger
    ) {
        this.identityAuthTokenCallback = identityAuthTokenCallback;
        this.errorLogger = facetecErrorLogger;
        this.context = context;
        this.sessionTokenErrorCallback = sessionTokenErrorCallback;
        this.faceCaptureMode = faceCaptureMode;

        ProcessorLogic.Companion.initialise(this);
    }

    public void setFaceScanResultCallback(FaceTecFaceScanResultCallback faceScanResultCallback) {
        this.faceScanResultCallback = faceScanResultCallback;
    }

    @Override
    public boolean isSuccess() {
        return this.isSuccess;
    }

    @Override
    public boolean isNetworkError() {
        return isNetworkError;
    }

    @Override
    public void processSessionWhileFaceTecSDKWaits(final FaceTecSessionResult sessionResult, final FaceTecFaceScanResultCallback faceScanResultCallback) {
        // The callback is stored before forwarding because the face onComplete reports back
        // through it.
        this.faceScanResultCallback = faceScanResultCallback;
        ProcessorLogic.Companion.processSession(context, faceCaptureMode, sessionResult, faceScanResultCallback, this);
    }

    @Override
    public void onComplete(FacetecServiceSessionResponse facetecServiceSessionResponse) {
        if(facetecServiceSessionResponse instanceof FacetecServiceSessionResponse.getSessionTokenSucceeded) {
            //happy path, display the liveness check as normal
            FacetecConfig.SessionToken = ((FacetecServiceSessionResponse.getSessionTokenSucceeded) facetecServiceSessionResponse).getSessionToken();
            // Passing this twice registers it as both the face scan processor and the ID scan
            // processor. The SDK therefore calls both processSessionWhileFaceTecSDKWaits and
            // processIDScanWhileFaceTecSDKWaits on this object.
            FaceTecSessionActivity.createAndLaunchSession(context, this, this, FacetecConfig.SessionToken);
        }
        else if (facetecServiceSessionResponse instanceof FacetecServiceSessionResponse.error){
            // No session is launched when the token request fails.
            sessionTokenErrorCallback.onError();
        }
    }

    @Override
    public void onComplete(FacetecServiceFaceResponse facetecServiceFaceResponse) {
        Timber.d("RESPONSE: %s", facetecServiceFaceResponse.toString());

        if(facetecServiceFaceResponse instanceof FacetecServiceFaceResponse.faceCheckSucceeded) {
            this.isSuccess = true;
            identityAuthTokenCallback.updateIdentityAuthToken(
                    Objects.requireNonNull(((FacetecServiceFaceResponse.faceCheckSucceeded) facetecServiceFaceResponse).getIdentityAuthToken())
            );
            // This text is hard-coded rather than taken from a string resource. Because the field
            // is static, a successful ID scan later overwrites it.
            FaceTecCustomization.overrideResultScreenSuccessMessage = "Liveness\nConfirmed";
            // succeed() ends the face phase without passing a scan results blob.
            this.faceScanResultCallback.succeed();
        }
        else if(facetecServiceFaceResponse instanceof FacetecServiceFaceResponse.stillUploading) {
            faceScanResultCallback.uploadMessageOverride(((FacetecServiceFaceResponse.stillUploading) facetecServiceFaceResponse).getMessage());
        }
        else if (facetecServiceFaceResponse instanceof FacetecServiceFaceResponse.error) {
            FacetecServiceError errorType = ((FacetecServiceFaceResponse.error)facetecServiceFaceResponse).getErrorType();
            // Error singletons are compared by identity. Any type not listed leaves the SDK
            // callback waiting, with no cancel or retry.
            if(errorType == FacetecServiceError.failedToDeserialiseResponse.INSTANCE) {
                errorLogger.logError("FaceTec enrollment network error ");
                this.faceScanResultCallback.cancel();
            } else if(errorType == FacetecServiceError.networkError.INSTANCE) {
                // The flag is set before cancel and is never reset by this class.
                this.isNetworkError = true;
                this.faceScanResultCallback.cancel();
            } else if(errorType == FacetecServiceError.failedFaceCheck.INSTANCE) {
                // A failed face check lets the user scan their face again.
                faceScanResultCallback.retry();
            } else if(errorType == FacetecServiceError.failedToCreateRequest.INSTANCE) {
                this.faceScanResultCallback.cancel();
            }
        }
    }

    @Override
    public void processIDScanWhileFaceTecSDKWaits(final FaceTecIDScanResult idScanResult, final FaceTecIDScanResultCallback idScanResultCallback) {
        // an unsuccessful ID scan drops any pending requests and cancels the scan
        if(idScanResult.getStatus() != FaceTecIDScanStatus.SUCCESS) {
            // This clears isSuccess even when the face phase had already set it to true.
            this.isSuccess = false;
            FacetecHttpClientImplementation.Companion.cancelPendingRequests();
            idScanResultCallback.cancel();
            // Returning here stops the success message and succeed() below from running after
            // cancel().
            return;
        }
        Timber.d("Document captured and uploaded successfully.");
        // This replaces the face phase's static success message on the shared result screen.
        FaceTecCustomization.overrideResultScreenSuccessMessage = "Document captured and uploaded successfully";

        // isSuccess is set before succeed() so it already reads true when the SDK moves on.
        this.isSuccess = true;
        idScanResultCallback.succeed();
    }
}
