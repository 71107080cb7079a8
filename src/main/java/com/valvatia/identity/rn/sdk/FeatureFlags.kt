/*
 * Pairs three feature flags with string keys, which need not match the constant names.
 */
package com.valvatia.identity.rn.sdk

enum class FeatureFlags(val value: String) {
    ENABLE_COLLECTION_COMPLETE("enableCollectionComplete"),
    ENABLE_EARLY_ACCESS("enableEarlyAccess"),
    ENABLE_INITIALIZATION_TASKS("enableIgniteInitializationTasks")
}
