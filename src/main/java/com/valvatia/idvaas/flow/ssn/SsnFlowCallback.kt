/*
 * Callback type through which the SSN step reports its String result.
 */
package com.valvatia.idvaas.flow.ssn

import com.valvatia.idvaas.flow.UserInputFlowCallback

interface SsnFlowCallback : UserInputFlowCallback<String>
