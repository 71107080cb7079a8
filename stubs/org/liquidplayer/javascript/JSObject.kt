// Stand-in for LiquidCore's org.liquidplayer.javascript.JSObject: LiquidCore is not served here.
// Only the members the code calls, on a Mozilla Rhino object (see JSContext).
package org.liquidplayer.javascript

import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.ScriptableObject
import org.mozilla.javascript.Undefined

open class JSObject : JSValue {
    /** For subclasses that set their context and value themselves. */
    protected constructor() : super(null, null)

    internal constructor(ctx: JSContext, raw: Any?) : super(ctx, raw)

    /** A new empty object in [ctx]. */
    constructor(ctx: JSContext) : super(ctx, ctx.sync { cx -> cx.newObject(ctx.scope) })

    fun hasProperty(prop: String): Boolean = context.sync { ScriptableObject.hasProperty(raw as Scriptable, prop) }

    fun property(prop: String): JSValue = context.sync {
        val value = ScriptableObject.getProperty(raw as Scriptable, prop)
        context.wrap(if (value == Scriptable.NOT_FOUND) Undefined.instance else value)
    }

    fun property(prop: String, value: Any?) {
        context.sync { ScriptableObject.putProperty(raw as Scriptable, prop, context.toJs(value)) }
    }
}
