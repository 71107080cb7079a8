/*
 * Binds the generic user input flow to identity auth responses.
 */
package com.valvatia.idvaas.flow.liveid

import com.valvatia.idvaas.flow.UserInputFlow

interface LiveIdFlow : UserInputFlow<IdentityAuthResponse>
