package com.valvatia.idvaas.flow.nointernet

import com.valvatia.idvaas.flow.UserInputFlow

import kotlin.Unit

/**
 * The flow when a user does not have an internet
 * connection and one is required to continue with the Civic flow.
 */
internal interface NoInternetFlow : UserInputFlow<Unit>
