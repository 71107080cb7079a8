/*
 * Exposes the liveness step publicly as a user input flow whose result type is
 * IdentityAuthResponse.
 */
package com.valvatia.idvaas.flow.liveness

import com.valvatia.idvaas.flow.UserInputFlow

public interface LivenessFlow : UserInputFlow<IdentityAuthResponse>
