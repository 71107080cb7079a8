/*
 * Process-wide holder for the AsynchronousRunner. Each call reads the public instance anew, so
 * setRunner affects all later calls at once, and reset restores the GlobalScope default.
 */
package com.valvatia.wallet.backup.helpers.async

class AsynchronousProvider {
  companion object {
    var instance: AsynchronousRunner = GlobalScopeAsynchronousRunner()

    fun runInBackground(execute: () -> Unit) {
      instance.runInBackground(execute)
    }

    fun runOnMain(execute: () -> Unit) {
      instance.runOnMain(execute)
    }

    fun setRunner(runner: AsynchronousRunner) {
      instance = runner
    }

    fun reset() {
      instance = GlobalScopeAsynchronousRunner()
    }
  }
}
