/*
 * Failure side of Result: success mappings return a new Fail with the same value without calling
 * their function, while failure mappings run on the held value.
 */
package com.valvatia.idvaas.shared.util

data class Fail<out A, out B>(val value: B) : Result<A, B>() {
    override fun <C> mapSuccess(mapping: (A) -> C): Result<C, B> = Fail(value)

    override fun <C> mapSuccessToResult(mapping: (A) -> Result<C, @UnsafeVariance B>): Result<C, B> =
        Fail(value)

    override fun <C> mapFailure(mapping: (B) -> C): Result<A, C> = Fail(mapping(value))

    /**
     * Returns whatever the mapping gives, so the mapping alone decides the resulting Result.
     */
    override fun <C> mapFailureToResult(mapping: (B) -> Result<@UnsafeVariance A, C>): Result<A, C> =
        mapping(value)

    /**
     * Builds the fallback from the failure value; the overload below returns other unchanged.
     */
    override fun orElse(function: (B) -> @UnsafeVariance A): A = function(value)

    override fun orElse(other: @UnsafeVariance A): A = other

    override suspend fun <C> suspendMapSuccess(mapping: suspend (A) -> C): Result<C, B> =
        Fail(value)

    override suspend fun <C> suspendMapFailure(mapping: suspend (B) -> C): Result<A, C> =
        Fail(mapping(value))

    override suspend fun <C> suspendMapSuccessToResult(mapping: suspend (A) -> Result<C, @UnsafeVariance B>): Result<C, B> =
        Fail(value)

    override suspend fun <C> suspendMapFailureToResult(mapping: suspend (B) -> Result<@UnsafeVariance A, C>): Result<A, C> =
        mapping(value)
}
