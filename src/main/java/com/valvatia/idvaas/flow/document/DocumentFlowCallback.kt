/*
 * Callback that ends the document step with a Unit result.
 */
package com.valvatia.idvaas.flow.document

import com.valvatia.idvaas.flow.UserInputFlowCallback

interface DocumentFlowCallback : UserInputFlowCallback<Unit>
