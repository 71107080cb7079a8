// Stand-in for Play services' tasks API (play-services-tasks): not usable off a device; only the members called here.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
