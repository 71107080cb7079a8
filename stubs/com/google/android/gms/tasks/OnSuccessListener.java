// Stand-in for Play services' tasks API (play-services-tasks): not usable off a device; only the members called here.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
