/*
 * Marks the internal flow type as a user input flow with a Unit result.
 */
package com.valvatia.idvaas.flow.fail

import com.valvatia.idvaas.flow.UserInputFlow

internal interface ErrorProcessingFlow: UserInputFlow<Unit>
