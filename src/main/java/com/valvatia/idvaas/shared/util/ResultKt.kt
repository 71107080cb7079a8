/*
 * Lifts any value into Success, then chains it through f.
 */
package com.valvatia.idvaas.shared.util

fun <A, B, C> A.mapSuccessToResult(f: (A) -> Result<C, B>) = Success<A, B>(this).mapSuccessToResult(f)
