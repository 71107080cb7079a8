/*
 * Public flow that collects a confirmed list of user details.
 */
package com.valvatia.idvaas.flow.confirm

import com.valvatia.idvaas.flow.UserInputFlow

interface ConfirmFlow : UserInputFlow<List<ConfirmDetail>>
