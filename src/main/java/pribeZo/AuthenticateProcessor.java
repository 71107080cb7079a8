/*
 * Runs face authentication. A successful session-token response stores the token and launches the
 * FaceTec session with this object as the face scan processor. The SDK then calls
 * processSessionWhileFaceTecSDKWaits, which keeps the result callback and hands the scan to
 * ProcessorLogic in AUTHENTICATION mode. The face onComplete overload pushes the returned auth
 * token to the caller and tells the SDK callback to proceed, update its message, retry or cancel.
 * It also records the outcome in isSuccess and isNetworkError.
 */
package pribeZo;

import android.content.Context;

import com.valvatia.identity.R;
import com.valvatia.idvaas.flow.FaceCaptureMode;
import com.facetec.sdk.FaceTecCustomization;
import com.facetec.sdk.FaceTecFaceScanProcessor;
import com.facetec.sdk.FaceTecFaceScanResultCallback;
import com.facetec.sdk.FaceTecSessionActivity;
import com.facetec.sdk.FaceTecSessionResult;

import pribeZo.http.FacetecServiceCallback;
import pribeZo.http.FacetecServiceError;
import pribeZo.http.FacetecServiceFaceResponse;
import pribeZo.http.FacetecServiceSessionResponse;

import java.util.Objects;

import timber.log.Timber;

public class AuthenticateProcessor extends Processor implements FaceTecFaceScanProcessor, FacetecServiceCallback {
    /**
     * Every branch of the face onComplete uses this field. If a face response arrived before
     * processSessionWhileFaceTecSDKWaits or setFaceScanResultCallback had set it, the call would
     * throw NullPointerException.
     */
    private FaceTecFaceScanResultCallback faceScanResultCallback;
    private boolean isSuccess = false;
    /**
     * This flag is only ever set to true, by a networkError response, and this class never clears
     * it.
     */
    private boolean isNetworkError = false;
    private final IdentityAuthTokenCallback identityAuthTokenCallback;
    private final FacetecErrorLogCallback errorLogger;
    private final Context context;
    private final SessionTokenErrorCallback sessionTokenErrorCallback;

    /**
     * Constructor that sets up references to objects from calling Activity.
     */
    public AuthenticateProcessor(final Context context, IdentityAuthTokenCallback identityAuthTokenCallback, final SessionTokenErrorCallback sessionTokenErrorCallback, FacetecErrorLogCallback facetecErrorLogger) {
        this.identityAuthTokenCallback = identityAuthTokenCallback;
        this.errorLogger = facetecErrorLogger;
        this.context = context;
        this.sessionTokenErrorCallback = sessionTokenErrorCallback;
        ProcessorLogic.Companion.initialise(this);
    }

    @Override
    public void processSessionWhileFaceTecSDKWaits(final FaceTecSessionResult sessionResult, final FaceTecFaceScanResultCallback faceScanResultCallback) {
        // The callback is stored before forwarding so that onComplete can drive this same SDK
        // callback once the service answers.
        this.faceScanResultCallback =  faceScanResultCallback;
        ProcessorLogic.Companion.processSession(context, FaceCaptureMode.AUTHENTICATION, sessionResult, faceScanResultCallback, this);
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
    public void onComplete(FacetecServiceFaceResponse facetecServiceFaceResponse) {
        Timber.d("RESPONSE: %s", facetecServiceFaceResponse.toString());

        if (facetecServiceFaceResponse instanceof FacetecServiceFaceResponse.faceCheckSucceeded) {
            // If the success response carries no token, requireNonNull throws before the message
            // or the SDK callback are touched, so isSuccess stays false.
            identityAuthTokenCallback.updateIdentityAuthToken(
                    Objects.requireNonNull(((FacetecServiceFaceResponse.faceCheckSucceeded)facetecServiceFaceResponse).getIdentityAuthToken())
            );
            // This is a static SDK field shared by every processor, so whichever writes it last
            // decides the result screen text.
            FaceTecCustomization.overrideResultScreenSuccessMessage = context.getString(R.string.liveness_authenticated);
            // isSuccess takes the boolean that proceedToNextStep returns for the scan results
            // blob, instead of being set straight to true.
            this.isSuccess = this.faceScanResultCallback.proceedToNextStep(((FacetecServiceFaceResponse.faceCheckSucceeded)facetecServiceFaceResponse).getScanResultsBlob());
        }
        else if(facetecServiceFaceResponse instanceof FacetecServiceFaceResponse.stillUploading) {
            faceScanResultCallback.uploadMessageOverride(((FacetecServiceFaceResponse.stillUploading) facetecServiceFaceResponse).getMessage());
        }
        else if (facetecServiceFaceResponse instanceof FacetecServiceFaceResponse.error) {
            FacetecServiceError errorType = ((FacetecServiceFaceResponse.error)facetecServiceFaceResponse).getErrorType();
            // Error types are compared by identity with their INSTANCE singletons. An error type
            // that matches none of the four branches leaves the SDK callback untouched.
            if(errorType == FacetecServiceError.failedToDeserialiseResponse.INSTANCE) {
                errorLogger.logError("FaceTec authentication network error ");
                this.faceScanResultCallback.cancel();
            } else if(errorType == FacetecServiceError.networkError.INSTANCE) {
                // The flag is raised before cancel, so a caller checking isNetworkError after the
                // cancel sees true.
                this.isNetworkError = true;
                this.faceScanResultCallback.cancel();
            } else if(errorType == FacetecServiceError.failedFaceCheck.INSTANCE) {
                // A failed face check lets the user scan again instead of ending the session.
                faceScanResultCallback.retry();
            } else if(errorType == FacetecServiceError.failedToCreateRequest.INSTANCE) {
                this.faceScanResultCallback.cancel();
            }
        }
    }

    @Override
    public void onComplete(FacetecServiceSessionResponse facetecServiceSessionResponse) {
        if(facetecServiceSessionResponse instanceof FacetecServiceSessionResponse.getSessionTokenSucceeded) {
            //happy path, display the liveness check as normal
            FacetecConfig.SessionToken = ((FacetecServiceSessionResponse.getSessionTokenSucceeded) facetecServiceSessionResponse).getSessionToken();
            FaceTecSessionActivity.createAndLaunchSession(context, this, FacetecConfig.SessionToken);
        }
        else if (facetecServiceSessionResponse instanceof FacetecServiceSessionResponse.error){
            // On a token error no session is launched; the caller is notified through
            // sessionTokenErrorCallback instead.
            sessionTokenErrorCallback.onError();
        }
    }
}
