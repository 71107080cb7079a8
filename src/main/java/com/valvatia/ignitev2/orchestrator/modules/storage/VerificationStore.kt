package com.valvatia.ignitev2.orchestrator.modules.storage

import com.valvatia.ignitev2.orchestrator.modules.Module

/**
 * This is just an example of a local persistant data store that can be used to persist verification
 * state across different launches of an app.
 */
interface VerificationStore : Module
