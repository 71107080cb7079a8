/*
 * Email-entry flow whose user input is a String.
 */
package com.valvatia.idvaas.flow.email

import com.valvatia.idvaas.flow.UserInputFlow

interface EmailFlow : UserInputFlow<String>
