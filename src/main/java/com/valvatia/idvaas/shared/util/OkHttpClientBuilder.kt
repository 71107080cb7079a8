package com.valvatia.idvaas.shared.util

import okhttp3.OkHttpClient

/**
 * A new builder on every call, so one caller's settings never reach another's client.
 */
fun getOkHttpClientBuilder(): OkHttpClient.Builder = OkHttpClient.Builder()
