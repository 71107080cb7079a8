package com.valvatia.idvaas.flow.address

import com.valvatia.idvaas.flow.UserInputFlowCallback

/**
 * Callback through which the address flow reports its result
 */
interface AddressFlowCallback : UserInputFlowCallback<Address>
