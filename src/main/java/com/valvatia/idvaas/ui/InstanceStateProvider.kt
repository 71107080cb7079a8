/*
 * Property delegates that mirror values into a shared Bundle keyed by property name, which
 * BaseActivity saves and restores with the activity. Each write updates an in-memory cache and the
 * bundle. A read returns the cache or, when the cache is null, the bundle value, which it then
 * caches.
 */
package com.valvatia.idvaas.ui

import android.os.Bundle
import android.os.Parcelable
import kotlin.reflect.KProperty

@Suppress("UNCHECKED_CAST")
open class InstanceStateProvider<T>(private val savable: Bundle) {
    private var cache: T? = null

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        cache = value
        // Assigning null removes the key; a value of a type not listed here is only cached, so it
        // does not outlive recreation.
        if (value == null)
            savable.remove(property.name)
        else when(value) {
            is Int -> savable.putInt(property.name, value)
            is Long -> savable.putLong(property.name, value)
            is Float -> savable.putFloat(property.name, value)
            is String -> savable.putString(property.name, value)
            is Bundle -> savable.putBundle(property.name, value)
            is Parcelable -> savable.putParcelable(property.name, value)
        }
    }

    protected fun getAndCache(key: String): T? {
        return cache ?: (savable.get(key) as T?).also { cache = it }
    }


    class Nullable<T>(savable: Bundle) : InstanceStateProvider<T>(savable) {
        operator fun getValue(thisRef: Any?, property: KProperty<*>): T? = getAndCache(property.name)
    }

    class NotNull<T>(savable: Bundle,private val defaultValue: T) : InstanceStateProvider<T>(savable) {
        /**
         * defaultValue is returned when neither the cache nor the bundle holds a value.
         */
        operator fun getValue(thisRef: Any?, property: KProperty<*>): T = getAndCache(property.name)?: defaultValue
    }

}
