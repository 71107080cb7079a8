/*
 * Callback side of the email flow, typed to String input.
 */
package com.valvatia.idvaas.flow.email

import com.valvatia.idvaas.flow.UserInputFlowCallback

interface EmailFlowCallback : UserInputFlowCallback<String>
