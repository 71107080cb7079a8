package com.valvatia.ignitev2.orchestrator.modules.sip
