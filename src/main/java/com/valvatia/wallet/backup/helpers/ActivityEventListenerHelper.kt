/*
 * Adapts ActivityEventListener to a lambda. Activity results pass on only requestCode and data,
 * dropping the activity and resultCode, and new intents are ignored.
 */
package com.valvatia.wallet.backup.helpers

import android.app.Activity
import android.content.Intent
import com.facebook.react.bridge.ActivityEventListener

class ActivityEventListenerHelper(
  val callback: (Int, Intent?) -> Unit
) : ActivityEventListener {

  override fun onActivityResult(
    activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?
  ) {
    callback(requestCode, data)
  }

  override fun onNewIntent(intent: Intent?) {
  }
}
