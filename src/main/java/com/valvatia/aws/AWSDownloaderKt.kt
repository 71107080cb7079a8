package com.valvatia.aws

/**
 * This is the total number of attempts, including the first, not extra ones.
 */
internal const val MAX_RETRIES = 3
internal const val POLL_DELAY = 800L
internal const val INITIAL_DELAY = 0L
