/*
 * Sets the liveness provider license, turning each literal backslash-n pair into a real newline.
 */
package com.valvatia.idvaas.flow

internal class SetLicenseFromConfig(private val manager: FlowManager) : (String) -> Unit {

    override fun invoke(license: String) {
        manager.livenessCheckProvider.license = license.replace("\\n", "\n")
    }
}
