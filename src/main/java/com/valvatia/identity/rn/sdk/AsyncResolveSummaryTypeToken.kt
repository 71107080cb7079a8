/*
 * Subclasses Gson's TypeToken so that the IdentityResolveSummary type is captured for
 * deserialization.
 */
package com.valvatia.identity.rn.sdk

import com.valvatia.identity.IdentityResolveSummary
import com.google.gson.reflect.TypeToken

class AsyncResolveSummaryTypeToken : TypeToken<IdentityResolveSummary>()
