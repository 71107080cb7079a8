package com.valvatia.wallet

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactRootView
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView
import com.zoontek.rnbootsplash.RNBootSplash
import io.branch.rnbranch.RNBranchModule

class MainActivity : ReactActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    // the saved instance state is deliberately not restored
    super.onCreate(null)
      // show the RN bootsplash on top
      RNBootSplash.init(R.drawable.bootsplash, this)
  }

  override fun onStart() {
    /**
     * Called each time the activity becomes visible, so the Branch session
     * is initialized with the data of the current intent.
     */
    super.onStart()
    // Runs on every start, so Branch reads the data of whatever intent is current, including one
    // stored by onNewIntent.
    RNBranchModule.initSession(intent.data, this);
  }

  override fun onNewIntent(intent: Intent?) {
    /**
     * Called when the running activity receives a new intent. The intent is
     * passed on to Branch and kept as the activity's current intent.
     */
    super.onNewIntent(intent)
    // RNBranchModule.onNewIntent is only given a non-null intent.
    if (intent != null) RNBranchModule.onNewIntent(intent)
    // Without this, the intent property would keep returning the launch intent, and onStart would
    // hand stale data to Branch.
    setIntent(intent)
  }

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String? {
      // This must match the component name registered from JavaScript, or nothing renders.
      return "WalletCoMobileApp"
  }

  /**
   * Returns the instance of the [ReactActivityDelegate], whose root view supports
   * native gesture handling.
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate {
      return object : ReactActivityDelegate(this, mainComponentName) {
              override fun createRootView(): ReactRootView {
                  // Use RNGestureHandlerEnabledRootView instead of regular ReactRootView
                  // This enables native gestures for Android devices and ensures react-native-gesture-handler works correctly
                  return RNGestureHandlerEnabledRootView(context)
              }
          }
  }
}
