// Stand-in for LiquidCore's org.liquidplayer.javascript.JSException: LiquidCore is not served here.
// Thrown when the script raises an error (see JSContext).
package org.liquidplayer.javascript

class JSException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)
