package com.valvatia.credentialwallet.interfaces

/**
 * Status of uca node
 */
enum class UCAStatus(
    val str: String,
) {
    /**
     * Awaiting input of all child nodes to start validation
     */
    AWAITING_USER_INPUT("AWAITING_USER_INPUT"),

    /**
     * Awaiting validation of all child nodes to start validation
     */
    AWAITING_DEPENDENCY("AWAITING_DEPENDENCY"),

    ACCEPTED("ACCEPTED"),

    /**
     * This node is invalid based on validation
     */
    INVALID("INVALID"),

    VALIDATING("VALIDATING"),

    /**
     * Each str matches its constant name, so either can be used when converting to text.
     */
    TEMPLATE("TEMPLATE"),
}
