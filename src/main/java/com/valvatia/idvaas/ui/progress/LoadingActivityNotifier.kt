/*
 * Holds at most one listener and fires it only once: notifyListener calls the stored listener and
 * then drops it.
 */
package com.valvatia.idvaas.ui.progress

class LoadingActivityNotifier {
    private var loadingActivityListener: LoadingActivityListener? = null
    fun setOneTimeListener(loadingActivityListener: LoadingActivityListener) {
        this.loadingActivityListener = loadingActivityListener
    }

    fun notifyListener() {
        loadingActivityListener?.onLoaded()
        loadingActivityListener = null
    }
}
