/*
 * Declares one operation that produces a seed as a string.
 */
package com.valvatia.idvaas.flow.interfaces

interface SeedGeneratorInterface {
    fun generateSeed(): String
}
