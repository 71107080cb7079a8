package com.valvatia.idvaas.shared.util

import okhttp3.OkHttpClient

/**
 * Property form of getOkHttpClientBuilder; each read gives a new builder.
 */
val okHttpClientBuilder: OkHttpClient.Builder
    get() = getOkHttpClientBuilder()
