/*
 * Stand-in for Realm's CompactOnLaunchCallback (see Realm.java in this folder).
 */
package io.realm;

public interface CompactOnLaunchCallback {
    boolean shouldCompact(long totalBytes, long usedBytes);
}
