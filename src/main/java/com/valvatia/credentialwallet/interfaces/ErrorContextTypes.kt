/*
 * Maps error context categories to snake_case keys such as missing_property or uca_id, for reading
 * through str.
 */
package com.valvatia.credentialwallet.interfaces

enum class ErrorContextTypes (val str: String) {
    MISSING_PROPERTY("missing_property"),
    UCA_STATE("uca_state"),
    UCA_VALUE("uca_value"),
    UCA_VERSION("uca_version"),
    PLAN_UCA_VERSION("plan_uca_version"),
    PROCESS_ID("process_id"),
    UCA_NAME("uca_name"),
    UCA_ID("uca_id"),
    CREDENTIAL_ITEM("credential_item"),
    UCA_ERROR("uca_error"),
}
