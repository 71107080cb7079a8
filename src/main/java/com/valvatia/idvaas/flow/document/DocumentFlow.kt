/*
 * Public flow for the document step, with no result value.
 */
package com.valvatia.idvaas.flow.document

import com.valvatia.idvaas.flow.UserInputFlow

interface DocumentFlow : UserInputFlow<Unit>
