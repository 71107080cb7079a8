/*
 * Enumerates the states of an aggregated validation process, each carrying a string equal to its
 * constant name.
 */
package com.valvatia.credentialwallet.interfaces

enum class AggregatedValidationProcessStatus( val str: String ) {
    IN_PROGRESS_ACTION_REQUIRED( "IN_PROGRESS_ACTION_REQUIRED" ),
    IN_PROGRESS_VALIDATING( "IN_PROGRESS_VALIDATING" ),
    COMPLETE( "COMPLETE" ),
    FAILED( "FAILED" ),
    CANCELED( "CANCELED" ),
    DELETED( "DELETED" )
}
