/*
 * Finishes the phone number flow with a Unit result or a failure.
 */
package com.valvatia.idvaas.flow.phone

import com.valvatia.idvaas.flow.UserInputFlowCallback

interface PhoneNumberFlowCallback: UserInputFlowCallback<Unit>
