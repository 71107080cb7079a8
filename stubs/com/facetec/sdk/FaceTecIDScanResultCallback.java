/*
 * Stand-in for the FaceTec device SDK (com.facetec.sdk): not served here. Only the members the project calls; see FaceTecSDK.java.
 */
package com.facetec.sdk;

public interface FaceTecIDScanResultCallback {
    void cancel();
    void succeed();
}
