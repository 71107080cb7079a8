/*
 * Holds read-only settings for the SDK: an Android Context, the environment (PROD unless given)
 * and an optional analytics sink (null unless given).
 */
package com.valvatia.verify

import android.content.Context

class CivicVerifyConfig {
    val context: Context
    val environment: CivicVerifyEnvironment
    val analytics: CivicVerifyAnalytics?

    constructor(
        context: Context,
        environment : CivicVerifyEnvironment = CivicVerifyEnvironment.PROD,
        analytics: CivicVerifyAnalytics? = null,
    ) {
        this.context = context
        this.environment = environment
        this.analytics = analytics
    }
}
