package com.valvatia.verify

/**
 * Specifies the environment to be used.
 */
enum class CivicVerifyEnvironment {
    /**
     * Must be chosen explicitly, because the config falls back to PROD otherwise.
     */
    TEST,
    PROD
}
