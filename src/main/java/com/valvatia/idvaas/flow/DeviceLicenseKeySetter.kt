/*
 * Stores the given device license identifier on the manager's liveness check provider.
 */
package com.valvatia.idvaas.flow

class DeviceLicenseKeySetter(private val manager: FlowManager) : (String) -> Unit {

    override fun invoke(deviceLicenseId: String) {
        manager.livenessCheckProvider.deviceLicenseKeyIdentifier = deviceLicenseId
    }
}
