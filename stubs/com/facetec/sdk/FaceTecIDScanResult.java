/*
 * Stand-in for the FaceTec device SDK (com.facetec.sdk): not served here. Only the members the project calls; see FaceTecSDK.java.
 */
package com.facetec.sdk;

public class FaceTecIDScanResult {
    private final FaceTecIDScanStatus status;

    FaceTecIDScanResult(FaceTecIDScanStatus status) {
        this.status = status;
    }

    public FaceTecIDScanStatus getStatus() {
        return status;
    }
}
