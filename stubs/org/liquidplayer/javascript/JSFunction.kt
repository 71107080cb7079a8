// Stand-in for LiquidCore's org.liquidplayer.javascript.JSFunction: LiquidCore is not served here.
// Only the members the code calls, on a Mozilla Rhino function (see JSContext).
package org.liquidplayer.javascript

import org.mozilla.javascript.Function
import org.mozilla.javascript.Scriptable

open class JSFunction : JSObject {
    /** A script function that calls this object's own method [methodName] (declared by a subclass). */
    constructor(ctx: JSContext, methodName: String) : super() {
        val method = javaClass.declaredMethods.first { it.name == methodName }.apply { isAccessible = true }
        context = ctx
        raw = ctx.sync { ctx.export(this, method) }
    }

    internal constructor(ctx: JSContext, function: Function) : super(ctx, function)

    fun call(thiz: JSObject?, vararg args: Any?): JSValue = apply(thiz, arrayOf(*args))

    fun apply(thiz: JSObject?, args: Array<Any?>?): JSValue = context.sync { cx ->
        val jsArgs = (args ?: emptyArray()).map { context.toJs(it) }.toTypedArray()
        context.wrap((raw as Function).call(cx, context.scope, thiz?.raw as? Scriptable ?: context.scope, jsArgs))
    }
}
