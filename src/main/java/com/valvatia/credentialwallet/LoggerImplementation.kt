package com.valvatia.credentialwallet

import com.valvatia.credentialwallet.interfaces.LoggingInterface
import timber.log.Timber

/**
 * Default wallet logger: each level goes to the matching Timber level.
 */
class LoggerImplementation : LoggingInterface {
    override fun debug(data: Any?) {
        Timber.d("$data")
    }

    override fun info(data: Any?) {
        Timber.i("$data")
    }

    override fun error(data: Any?) {
        Timber.e("$data")
    }

    override fun warn(data: Any?) {
        Timber.w("$data")
    }
}
