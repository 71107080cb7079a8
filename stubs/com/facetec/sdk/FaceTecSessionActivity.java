/*
 * Stand-in for the FaceTec device SDK (com.facetec.sdk): not served here. Only the members the
 * project calls; see FaceTecSDK.java.
 * The SDK never initialises in this stand-in (its licence check always refuses), so no face session
 * can run: a launched session activity ends at once and its result carries UNKNOWN_INTERNAL_ERROR.
 */
package com.facetec.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class FaceTecSessionActivity extends Activity {
    static final String EXTRA_SESSION_STATUS = "com.facetec.sdk.SESSION_STATUS";
    static final int REQUEST_CODE = 1001;

    public static void createAndLaunchSession(Context context, FaceTecFaceScanProcessor faceScanProcessor, String sessionToken) {
        launch(context);
    }

    public static void createAndLaunchSession(Context context, FaceTecFaceScanProcessor faceScanProcessor,
                                              FaceTecIDScanProcessor idScanProcessor, String sessionToken) {
        launch(context);
    }

    private static void launch(Context context) {
        Intent intent = new Intent(context, FaceTecSessionActivity.class);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_SESSION_STATUS, FaceTecSessionStatus.UNKNOWN_INTERNAL_ERROR.name()));
        finish();
    }

    public static FaceTecSessionResult getSessionResultFromActivityResult(Intent data) {
        String status = data.getStringExtra(EXTRA_SESSION_STATUS);
        return new FaceTecSessionResult(
                status == null ? FaceTecSessionStatus.UNKNOWN_INTERNAL_ERROR : FaceTecSessionStatus.valueOf(status),
                null, new String[0], new String[0], null);
    }
}
