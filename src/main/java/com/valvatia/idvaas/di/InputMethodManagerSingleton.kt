/*
 * Supplies the InputMethodManager through provideInputMethodManager; its one argument is resolved
 * by type, and androidModule keeps the result single.
 */
package com.valvatia.idvaas.di

import android.view.inputmethod.InputMethodManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val InputMethodManagerSingleton: (Scope.(ParametersHolder) -> InputMethodManager) = {
    provideInputMethodManager(
        get()
    )
}
