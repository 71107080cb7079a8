/*
 * Feature flags, each paired with the string key that names it.
 */
package com.valvatia.identity

enum class Feature(val value: String) {
    FORCE_AUTHENTICATION("forceAuthentication"),
    PROCESSING_RESULT_ENABLED("processingResultEnabled"),
    ALLOW_PREFILLED_EMAIL_EDITING("allowPrefilledEmailEditing"),
    ALLOW_CLOSING_WHILE_VERIFICATION_PENDING("allowClosingWhileVerificationPending"),
    /**
     * The key breaks the pattern of the constants above: it is "enableInitializationTasks", not
     * "initializationTasksEnabled", so look it up by value, not by a name derived from the
     * constant.
     */
    INITIALIZATION_TASKS_ENABLED("enableInitializationTasks")
}
