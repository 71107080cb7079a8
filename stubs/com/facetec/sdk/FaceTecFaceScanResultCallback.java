/*
 * Stand-in for the FaceTec device SDK (com.facetec.sdk): not served here. Only the members the project calls; see FaceTecSDK.java.
 */
package com.facetec.sdk;

public interface FaceTecFaceScanResultCallback {
    boolean proceedToNextStep(String scanResultBlob);

    void succeed();

    void retry();

    void cancel();

    void uploadMessageOverride(String message);

    void uploadProgress(float progress);
}
