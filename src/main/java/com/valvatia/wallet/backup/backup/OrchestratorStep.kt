/*
 * Names the stage at which a backup failed; the label becomes the promise rejection code and
 * message prefix.
 */
package com.valvatia.wallet.backup.backup

enum class OrchestratorStep(val label: String) {

    START("start"),

    BUILD("build"),

    UPLOAD("upload"),

    DOWNLOAD("download"),

    VERIFY("verify"),

    DECRYPT("decrypt"),

    CLOUD_DISABLED("cloud_disabled")

}
