/*
 * Holds a resolve outcome with an optional summary, readable text and error; resolveResult is the
 * only non-null field.
 */
package com.valvatia.identity

import com.valvatia.idvaas.flow.ResolveSummary

data class IdentityResolveSummary(
      val resolveSummary: ResolveSummary?,
      val readableSummary: String? = null,
      val resolveResult: IdentityResolveResult,
      val error: IdentityError? = null
    )
