/*
 * Chooses where a block runs: in the background or on main.
 */
package com.valvatia.wallet.backup.helpers.async

interface AsynchronousRunner {
  fun runInBackground(execute: () -> Unit)
  fun runOnMain(execute: () -> Unit)
}
