/*
 * Success side of Result, holding value. Success-side operations apply their mapping to it, while
 * failure-side operations ignore their mapping and rebuild a Success with the same value.
 */
package com.valvatia.idvaas.shared.util

data class Success<out A, out B>(val value: A) : Result<A, B>() {
    override fun <C> mapSuccess(mapping: (A) -> C): Result<C, B> =
        Success(mapping(value))

    /**
     * Whatever Result the mapping returns, success or not, becomes the outcome as is.
     */
    override fun <C> mapSuccessToResult(mapping: (A) -> Result<C, @UnsafeVariance B>): Result<C, B> = mapping(value)

    override fun <C> mapFailure(mapping: (B) -> C): Result<A, C> =
        Success(value)

    override fun <C> mapFailureToResult(mapping: (B) -> Result<@UnsafeVariance A, C>): Result<A, C> =
        Success(value)

    /**
     * Both orElse overloads return value and never use their fallback.
     */
    override fun orElse(other: @UnsafeVariance A): A = value

    override fun orElse(function: (B) -> @UnsafeVariance A): A = value

    override suspend fun <C> suspendMapSuccess(mapping: suspend (A) -> C): Result<C, B> = Success(mapping(value))

    override suspend fun <C> suspendMapFailure(mapping: suspend (B) -> C): Result<A, C> = Success(value)

    override suspend fun <C> suspendMapSuccessToResult(mapping: suspend (A) -> Result<C, @UnsafeVariance B>): Result<C, B> =
        mapping(value)

    override suspend fun <C> suspendMapFailureToResult(mapping: suspend (B) -> Result<@UnsafeVariance A, C>): Result<A, C> =
        Success(value)
}
