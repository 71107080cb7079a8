package com.valvatia.connectivity
