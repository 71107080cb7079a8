// Stand-in for LiquidCore's org.liquidplayer.javascript.JSValue: LiquidCore is not served here.
// Only the members the code calls; the value is a Mozilla Rhino value (see JSContext).
package org.liquidplayer.javascript

import org.mozilla.javascript.Context
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeJSON
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.Undefined

/**
 * Wraps one raw Rhino value and runs every conversion through context.sync, so a subclass built
 * with a null context must set context before calling any method.
 */
open class JSValue internal constructor(ctx: JSContext?, internal var raw: Any?) {
    lateinit var context: JSContext
        internal set

    init {
        if (ctx != null) context = ctx
    }

    fun isUndefined(): Boolean = raw == Undefined.instance

    fun isNull(): Boolean = raw == null

    fun toBoolean(): Boolean = context.sync { Context.toBoolean(raw) }

    fun toNumber(): Double = context.sync { Context.toNumber(raw) }

    override fun toString(): String = context.sync { Context.toString(raw) }

    fun toJSON(): String = context.sync { cx -> NativeJSON.stringify(cx, context.scope, raw, null, null).let { if (it is CharSequence) it.toString() else "null" } }

    fun toObject(): JSObject = context.sync { cx -> JSObject(context, raw as? Scriptable ?: Context.toObject(raw, context.scope)) }

    fun toFunction(): JSFunction = (raw as? Function)?.let { JSFunction(context, it) }
        ?: throw JSException("${toString()} is not a function")
}
