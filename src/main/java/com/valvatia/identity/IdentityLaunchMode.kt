/*
 * Names six launch modes as a plain enum with no behaviour attached.
 */
package com.valvatia.identity

enum class IdentityLaunchMode {
    LOCAL_TEST,
    LOCAL_DEMO,
    LOCAL_PROXY,
    TEST,
    INTERNAL,
    PROD,
}
