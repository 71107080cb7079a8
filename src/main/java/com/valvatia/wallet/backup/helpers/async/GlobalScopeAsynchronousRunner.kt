/*
 * Launches each block as a GlobalScope coroutine on Dispatchers.IO or Dispatchers.Main and returns
 * at once. The Job is discarded, so nothing here waits for it or cancels it.
 */
package com.valvatia.wallet.backup.helpers.async

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class GlobalScopeAsynchronousRunner: AsynchronousRunner {
  override fun runInBackground(execute: () -> Unit) {
    GlobalScope.launch(Dispatchers.IO) {
      execute()
    }
  }

  override fun runOnMain(execute: () -> Unit) {
    GlobalScope.launch(Dispatchers.Main) {
      execute()
    }
  }
}
