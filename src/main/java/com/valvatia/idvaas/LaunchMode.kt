/*
 * Deployment target that the constructor passes to Koin.createKoin.
 */
package com.valvatia.idvaas

enum class LaunchMode {
    LOCAL_TEST,
    LOCAL_DEMO,
    LOCAL_PROXY,
    TEST,
    INTERNAL,
    PROD
}
