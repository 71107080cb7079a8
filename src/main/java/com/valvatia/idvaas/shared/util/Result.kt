/*
 * Two-sided result whose type A carries a success value and B a failure value, both covariant. The
 * map methods transform or chain one side, orElse extracts an A with a fallback, and the suspend
 * variants take suspending lambdas. @UnsafeVariance lets the covariant A and B appear in parameter
 * positions.
 */
package com.valvatia.idvaas.shared.util

sealed class Result<out A, out B> {
    abstract fun <C> mapSuccess(mapping: (A) -> C): Result<C, B>
    abstract fun <C> mapSuccessToResult(mapping: (A) -> Result<C, @UnsafeVariance B>): Result<C, B>
    abstract fun <C> mapFailure(mapping: (B) -> C): Result<A, C>
    abstract fun <C> mapFailureToResult(mapping: (B) -> Result<@UnsafeVariance A, C>): Result<A, C>
    abstract fun orElse(other: @UnsafeVariance A): A
    abstract fun orElse(function: (B) -> @UnsafeVariance A): A

    abstract suspend fun <C> suspendMapSuccess(mapping: suspend (A) -> C): Result<C, B>
    abstract suspend fun <C> suspendMapSuccessToResult(mapping: suspend (A) -> Result<C, @UnsafeVariance B>): Result<C, B>
    abstract suspend fun <C> suspendMapFailure(mapping: suspend (B) -> C): Result<A, C>
    abstract suspend fun <C> suspendMapFailureToResult(mapping: suspend (B) -> Result<@UnsafeVariance A, C>): Result<A, C>
}
