// Stand-in for LiquidCore's org.liquidplayer.javascript.JSContext: LiquidCore is not served here
// (a native V8/Node runtime). Only the members the code calls; the work is handed on to Mozilla
// Rhino. Every script call runs on the context's own thread, as LiquidCore serialises calls into
// one JavaScript context.
package org.liquidplayer.javascript

import org.mozilla.javascript.BaseFunction
import org.mozilla.javascript.Context
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeArray
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.RhinoException
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.ScriptableObject
import org.mozilla.javascript.Undefined
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors

open class JSContext : JSObject() {
    @Volatile private var thread: Thread? = null
    private val executor = Executors.newSingleThreadExecutor { task ->
        Thread({
            val cx = Context.enter()
            cx.optimizationLevel = -1
            // Rhino supports only part of the ES6 syntax and library that LiquidCore's V8 runs, so
            // some scripts that run under LiquidCore fail here with a JSException.
            cx.languageVersion = Context.VERSION_ES6
            try { task.run() } finally { Context.exit() }
        }, "JSContext").also { it.isDaemon = true; thread = it }
    }
    internal lateinit var scope: ScriptableObject

    init {
        context = this
        scope = sync { cx -> cx.initStandardObjects() }
        raw = scope
    }

    fun evaluateScript(script: String, sourceURL: String?, startingLineNumber: Int): JSValue =
        sync { cx -> wrap(cx.evaluateString(scope, script, sourceURL ?: "<script>", startingLineNumber, null)) }

    /** Runs the block on this context's thread and returns its result; script errors become JSException. */
    internal fun <T> sync(block: (Context) -> T): T {
        val run = {
            try {
                block(Context.getCurrentContext())
            } catch (e: RhinoException) {
                throw JSException(e.message ?: e.details(), e)
            }
        }
        if (Thread.currentThread() === thread) return run()
        try {
            return executor.submit(Callable { run() }).get()
        } catch (e: ExecutionException) {
            throw e.cause ?: e
        }
    }

    internal fun wrap(value: Any?): JSValue = when (value) {
        is Function -> JSFunction(this, value)
        is Scriptable -> JSObject(this, value)
        else -> JSValue(this, value)
    }

    /** Java value to script value: maps become objects, lists and arrays become arrays. */
    internal fun toJs(value: Any?): Any? {
        val cx = Context.getCurrentContext()
        return when (value) {
            null, is String, is Boolean -> value
            is Unit -> Undefined.instance
            is JSValue -> value.raw
            is Number -> value.toDouble()
            is Map<*, *> -> cx.newObject(scope).also { o -> value.forEach { (k, v) -> ScriptableObject.putProperty(o, k.toString(), toJs(v)) } }
            is Iterable<*> -> cx.newArray(scope, value.map { toJs(it) }.toTypedArray())
            is Array<*> -> cx.newArray(scope, value.map { toJs(it) }.toTypedArray())
            else -> Context.javaToJS(value, scope)
        }
    }

    /** Script value to Java value: objects become maps, arrays become lists, numbers doubles. */
    internal fun toJava(value: Any?): Any? = when (value) {
        null, Undefined.instance -> null
        is CharSequence -> value.toString()
        is Function -> JSFunction(this, value)
        is NativeArray -> (0 until value.length).map { toJava(value.get(it.toInt(), value)) }
        is NativeObject -> value.ids.associate { it.toString() to toJava(value.get(it.toString(), value)) }
        else -> Context.jsToJava(value, Any::class.java)
    }

    private fun argument(value: Any?, type: Class<*>): Any? = when {
        type == JSValue::class.java -> wrap(value)
        value == null || value == Undefined.instance -> if (type.isPrimitive) Context.jsToJava(0, type) else null
        type == JSFunction::class.java -> JSFunction(this, value as Function)
        JSValue::class.java.isAssignableFrom(type) -> wrap(value)
        type == String::class.java -> Context.toString(value)
        type == Int::class.javaPrimitiveType || type == Int::class.javaObjectType -> Context.toNumber(value).toInt()
        type == Long::class.javaPrimitiveType || type == Long::class.javaObjectType -> Context.toNumber(value).toLong()
        type == Double::class.javaPrimitiveType || type == Double::class.javaObjectType -> Context.toNumber(value)
        type == Boolean::class.javaPrimitiveType || type == Boolean::class.javaObjectType -> Context.toBoolean(value)
        else -> toJava(value)
    }

    /** A script-callable function that calls [method] on [target] with the script's arguments. */
    internal fun export(target: Any, method: Method): Function = object : BaseFunction(scope, ScriptableObject.getFunctionPrototype(scope)) {
        override fun call(cx: Context, scope: Scriptable, thisObj: Scriptable?, args: Array<out Any?>): Any? {
            val params = method.parameterTypes
            val converted = Array(params.size) { i -> argument(args.getOrNull(i), params[i]) }
            val result = try {
                method.invoke(target, *converted)
            } catch (e: InvocationTargetException) {
                throw Context.throwAsScriptRuntimeEx(e.targetException)
            }
            return if (method.returnType == Void.TYPE) Undefined.instance else toJs(result)
        }
    }
}
