/*
 * A user input flow whose result type is Address.
 */
package com.valvatia.idvaas.flow.address

import com.valvatia.idvaas.flow.UserInputFlow

interface AddressFlow : UserInputFlow<Address>
