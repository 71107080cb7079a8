package com.valvatia.idvaas.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.valvatia.idvaas.di.LocalKoinContext

/**
 * Finishes instead of calling [onCreateSafely] when the Koin context has been destroyed.
 * Values delegated to [instanceState] are saved and restored automatically.
 */
abstract class BaseActivity : AppCompatActivity() {
    private val savable = Bundle()

    abstract fun onCreateSafely(savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        if (savedInstanceState != null)
            // Restored before super.onCreate so delegated values are ready when fragments and
            // onCreateSafely run.
            savable.putAll(savedInstanceState.getBundle("_state"))

        super.onCreate(savedInstanceState)

        // When the Koin context is destroyed, onCreateSafely never runs.
        if (LocalKoinContext.isDestroyed())
            finish()
        else
            onCreateSafely(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // All delegated values travel under the single "_state" key that onCreate reads back.
        outState.putBundle("_state",savable)
        super.onSaveInstanceState(outState)
    }

    protected fun <T> instanceState() = InstanceStateProvider.Nullable<T>(savable)
    protected fun <T>instanceState(defaultValue: T) = InstanceStateProvider.NotNull<T>(savable,defaultValue)
}
