/*
 * Lists four environments, each with its lowercase string value.
 */
package com.valvatia.identity.rn.sdk

enum class Environments(val value: String) {
    DEMO("demo"),
    DEV("dev"),
    TEST("test"),
    PRODUCTION("production")
}
