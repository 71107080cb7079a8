/*
 * Policy values for handling DSR constraint mismatches; each str equals its constant's name.
 */
package com.valvatia.credentialwallet.interfaces

enum class DSRConstraintMatchingBehaviour(val str: String) {
    FAIL_ON_MISMATCH("FAIL_ON_MISMATCH"),
    REVALIDATE_ON_MISMATCH("REVALIDATE_ON_MISMATCH");
}
