/*
 * Stand-in for the FaceTec device SDK (com.facetec.sdk): not served here, and it is a camera and
 * biometric SDK that cannot run on this machine. Only the members the project calls.
 *
 * initializeInProductionMode is the SDK's licence check. This stand-in cannot verify a licence, so
 * it always refuses: the callback gets onCompletion(false) and getStatus stays NEVER_INITIALIZED.
 * No lock-out is ever recorded, so isLockedOut is false and getLockoutEndTime is null.
 */
package com.facetec.sdk;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public final class FaceTecSDK {

    public abstract static class InitializeCallback {
        public abstract void onCompletion(boolean successful);
    }

    private static FaceTecCustomization customization = new FaceTecCustomization();

    private FaceTecSDK() {
    }

    /**
     * Refuses every licence, as the stand-in has no way to check one. The answer comes on the main
     * thread, as callers expect of the device SDK.
     */
    public static void initializeInProductionMode(Context context, String productionKeyText, String deviceKeyIdentifier,
                                                  String faceScanEncryptionKey, final InitializeCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompletion(false));
    }

    public static FaceTecSDKStatus getStatus(Context context) {
        return FaceTecSDKStatus.NEVER_INITIALIZED;
    }

    public static void setCustomization(FaceTecCustomization faceTecCustomization) {
        customization = faceTecCustomization;
    }


    /**
     * User agent for the face-scan server's requests: platform, OS version and, when given, the
     * session token.
     */
    public static String createFaceTecAPIUserAgentString(String sessionId) {
        String agent = "facetec-stand-in|android|" + Build.VERSION.RELEASE;
        return sessionId == null || sessionId.isEmpty() ? agent : agent + "|" + sessionId;
    }

    public static boolean isLockedOut(Context context) {
        return false;
    }

    public static Long getLockoutEndTime(Context context) {
        return null;
    }
}
