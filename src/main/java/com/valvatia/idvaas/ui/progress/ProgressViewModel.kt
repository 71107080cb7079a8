/*
 * Passes progress updates from ProgressProvider to the UI: the view model registers itself as the
 * provider's listener when it is built and republishes each change as a Progress in LiveData for
 * ProgressActivity. A second LiveData signals that the user chose to exit.
 */
package com.valvatia.idvaas.ui.progress

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.valvatia.idvaas.flow.ProgressChangedCallback
import com.valvatia.idvaas.flow.ProgressProvider
import com.valvatia.idvaas.flow.ProgressState
import com.valvatia.idvaas.flow.SoftCloseIgniteCallback
import com.valvatia.idvaas.shared.CoroutineContextProvider

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import timber.log.Timber

class ProgressViewModel(
    val coroutineContextProvider: CoroutineContextProvider,
    val activityNotifier: LoadingActivityNotifier,
    progressProvider: ProgressProvider) : ViewModel(),
    ProgressChangedCallback {
    val progressStateLiveData = MutableLiveData<Progress>()
    val onUserExitLiveData = MutableLiveData<Boolean>()

    init {
        progressProvider.setProgressListener(this)
    }

    override fun progressChanged(
        progressState: ProgressState,
        onClickListener: SoftCloseIgniteCallback?
    ) {
        Timber.v("PROGRESS $progressState")
        // LiveData.value must be set on the main thread, so the update runs in the provider's main
        // context.
        GlobalScope.launch(coroutineContextProvider.main) {
            // The callback is always wrapped, even when onClickListener is null: a click runs the
            // original callback, if any, and then sets onUserExitLiveData so the activity
            // finishes.
            progressStateLiveData.value = Progress(progressState, object : SoftCloseIgniteCallback {
                override fun onSoftCloseIgniteClicked() {
                    onClickListener?.onSoftCloseIgniteClicked()
                    onUserExitLiveData.value = true
                }
            })
        }
    }
}
