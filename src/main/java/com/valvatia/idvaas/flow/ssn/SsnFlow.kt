/*
 * Public flow type for the SSN step, whose collected value is a String.
 */
package com.valvatia.idvaas.flow.ssn

import com.valvatia.idvaas.flow.UserInputFlow

interface SsnFlow : UserInputFlow<String>
