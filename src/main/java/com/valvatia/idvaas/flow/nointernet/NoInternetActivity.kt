/*
 * Shows a screen while no connection is available. Retry asks the view model for a connectivity
 * check and observes the result as a one-shot event: the screen finishes with a completed flow
 * when connected, or shows a short toast when not. Cancel reports a user cancellation and finishes
 * immediately, while back goes through a confirm-exit dialog first.
 */
package com.valvatia.idvaas.flow.nointernet

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.Toast

import com.valvatia.identity.R
import com.valvatia.idvaas.shared.util.Analytics
import com.valvatia.idvaas.ui.BaseActivity
import com.valvatia.idvaas.ui.showConfirmExitDialog
import com.valvatia.idvaas.ui.showDemoWatermark
import com.valvatia.idvaas.ui.sendViewEvent
import com.valvatia.idvaas.ui.widget.CivicButton
import com.valvatia.idvaas.di.LocalKoinComponent

import org.koin.androidx.viewmodel.ext.android.viewModel

internal class NoInternetActivity : BaseActivity(), LocalKoinComponent {

    private val noInternetViewModel: NoInternetViewModel by viewModel()

    override fun onCreateSafely(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_no_internet)

        val noInternetLayout = findViewById<LinearLayout>(R.id.layoutNoInternet)
        showDemoWatermark(noInternetLayout)

        val cancelButton = findViewById<CivicButton>(R.id.cancelButton)
        // The cancellation is reported before finish, and unlike back, no confirmation dialog or
        // analytics event is involved.
        cancelButton.setOnClickListener {
            noInternetViewModel.onBackPressed()
            finish()
        }

        val retryButton = findViewById<CivicButton>(R.id.retryButton)
        retryButton.setOnClickListener {
            noInternetViewModel.retry()
        }

        sendViewEvent(R.string.tracking_screen_collection_no_internet)

        noInternetViewModel.getInternetRestoredEvent().observe(this) {
            it?.getContentIfNotHandled()?.let { internetRestored -> handleInternetState(internetRestored) }
        }
    }

    private fun handleInternetState(connected: Boolean) {
        if (connected) {
            noInternetViewModel.completeFlow()
            finish()
        } else {
            Toast.makeText(
                this,
                getString(R.string.no_internet_description),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onBackPressed() {
        // The lambda sends the cancel analytics event, reports cancellation, then runs the default
        // back handling; it is passed to showConfirmExitDialog instead of being run directly.
        showConfirmExitDialog {
            Analytics.sendEvent(getString(R.string.tracking_cancel_fail))
            noInternetViewModel.onBackPressed()
            super.onBackPressed()
        }
    }
}
