package com.valvatia.idvaas.flow.phone

import com.valvatia.idvaas.flow.UserInputFlow

/**
 * Represents CIDV's phone number flow
 */
interface PhoneNumberFlow: UserInputFlow<Unit>
