/*
 * Stand-in for the FaceTec device SDK (com.facetec.sdk): not served here. Only the members the project calls; see FaceTecSDK.java.
 */
package com.facetec.sdk;

public class FaceTecVocalGuidanceCustomization {
    public enum VocalGuidanceMode {
        NO_VOCAL_GUIDANCE
    }

    public VocalGuidanceMode mode;
}
