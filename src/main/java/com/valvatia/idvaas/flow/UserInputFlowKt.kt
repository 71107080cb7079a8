package com.valvatia.idvaas.flow
