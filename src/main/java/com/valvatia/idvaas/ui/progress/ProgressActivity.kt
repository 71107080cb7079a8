/*
 * Full-screen progress screen driven by ProgressViewModel: it renders each emitted Progress in the
 * loading widget. It finishes itself when the user triggers soft close or when an intent carrying
 * EXTRA_CLOSE arrives. On creation it fires the one-time loaded listener, so code waiting for the
 * screen can go on.
 */
package com.valvatia.idvaas.ui.progress

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.valvatia.identity.R
import com.valvatia.idvaas.di.LocalKoinComponent
import com.valvatia.idvaas.shared.util.Analytics
import com.valvatia.idvaas.flow.ProgressState
import com.valvatia.idvaas.ui.BaseActivity
import com.valvatia.idvaas.ui.widget.ProgressWidget

import org.koin.androidx.viewmodel.ext.android.viewModel

class ProgressActivity: BaseActivity(), LocalKoinComponent {

    companion object{
        const val EXTRA_CLOSE = "LoadActivity_close"
        /**
         * NEW_TASK lets these intents be started from a context that is not an activity.
         */
        fun intentToLaunch(context: Context): Intent {
            return Intent(context, ProgressActivity::class.java)
                .apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
        }
        /**
         * Targets the same activity with EXTRA_CLOSE set, so an instance that receives it in
         * onNewIntent finishes.
         */
        fun intentToClose(context: Context): Intent {
            return Intent(context, ProgressActivity::class.java)
                .apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    val bundle = Bundle().apply {
                        putBoolean(EXTRA_CLOSE, true)
                    }
                    putExtras(bundle)
                }
        }
    }

    private val progressViewModel: ProgressViewModel by viewModel()


    override fun onCreateSafely(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_progress)
        // A missing Progress falls back to ProgressState.Gone with no callback.
        progressViewModel.progressStateLiveData.observe(this) { progress ->
            findViewById<ProgressWidget>(R.id.loadingView).setState(
                progress?.progressState ?: ProgressState.Gone,
                progress?.closeVerificationCallback)
        }

        progressViewModel.onUserExitLiveData.observe(this){exit ->
            if(exit){
                finish()
            }
        }

        // Runs after both observers are attached. The notifier clears its listener after this
        // call, so a later onCreate fires nothing unless a new listener has been set.
        progressViewModel.activityNotifier.notifyListener()
        Analytics.sendEvent(getString(R.string.tracking_screen_progress_starting))

    }

    override fun onNewIntent(intent: Intent?) {
        if (intent?.getBooleanExtra(EXTRA_CLOSE, false) == true) {
            finish()
        }

        super.onNewIntent(intent)
    }

    override fun onBackPressed() {
        // Disable back
    }
}
