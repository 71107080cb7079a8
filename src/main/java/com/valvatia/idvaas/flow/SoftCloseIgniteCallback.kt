/*
 * Lets a caller react when the soft-close ignite action is clicked.
 */
package com.valvatia.idvaas.flow

interface SoftCloseIgniteCallback {
  fun onSoftCloseIgniteClicked()
}
