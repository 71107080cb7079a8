/*
 * Defines the bullet character that toggleMask puts in place of each non-space character.
 */
package com.valvatia.idvaas.ui

const val DOT = '\u2022'
