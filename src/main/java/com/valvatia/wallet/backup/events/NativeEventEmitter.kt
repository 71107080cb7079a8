/*
 * Single-method seam through which BackupEventEmitter sends named events with payloads.
 */
package com.valvatia.wallet.backup.events

import com.facebook.react.bridge.WritableMap

interface NativeEventEmitter {
  fun sendEvent(eventName: String, params: WritableMap)
}
