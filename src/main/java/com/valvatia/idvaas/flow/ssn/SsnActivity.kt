/*
 * Collects an SSN on a single screen and passes it to the SSN flow callback through SsnViewModel.
 * onCreateSafely inflates the layout, focuses the entry view, wires the submit button and forces
 * the soft keyboard open. A watcher hides the error text as soon as the input changes. A complete
 * entry is submitted and the screen closes; an incomplete one shows a length error. Back, whether
 * from the system or the toolbar home button, goes through a confirmation dialog before
 * cancellation is reported.
 */
package com.valvatia.idvaas.flow.ssn

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import com.valvatia.identity.R
import com.valvatia.idvaas.di.LocalKoinComponent
import com.valvatia.idvaas.ui.BaseActivity
import com.valvatia.idvaas.ui.showConfirmExitDialog
import com.valvatia.idvaas.ui.showDemoWatermark
import com.valvatia.idvaas.ui.sendViewEvent
import com.valvatia.idvaas.ui.widget.CivicButton
import com.valvatia.idvaas.ui.widget.VerificationCodeEntryView
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.inject

class SsnActivity : BaseActivity(), LocalKoinComponent {
    private val inputMethodManager: InputMethodManager by inject()
    private val ssnViewModel: SsnViewModel by viewModel()
    public override fun onCreateSafely(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_ssn)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        findViewById<VerificationCodeEntryView>(R.id.ssnEntryView).requestFocus()

        val ssnLayout = findViewById<LinearLayout>(R.id.layoutSsn)
        showDemoWatermark(ssnLayout)

        sendViewEvent(R.string.tracking_screen_collection_ssn)

        findViewById<VerificationCodeEntryView>(R.id.ssnEntryView).setWatcher(object : VerificationCodeEntryView.PinViewWatcher {
            override fun onFilled(text: String) {
            }

            override fun onChange() {
                findViewById<TextView>(R.id.ssnErrorMessage).visibility = View.GONE
            }
        })

        // The length check happens only here, on tap; onFilled does nothing, so filling every
        // digit does not submit on its own.
        findViewById<CivicButton>(R.id.submitButton).setOnClickListener {
            if (findViewById<VerificationCodeEntryView>(R.id.ssnEntryView).isComplete()) {
                // The keyboard was forced open in onCreateSafely, so it is hidden here before the
                // screen goes away.
                inputMethodManager.hideSoftInputFromWindow(findViewById<CivicButton>(R.id.submitButton).windowToken, 0)
                ssnViewModel.completeFlow(findViewById<VerificationCodeEntryView>(R.id.ssnEntryView).text)
                // The result is reported before finish, so the callback already holds the SSN when
                // the activity closes.
                finish()
            } else {
                showError(getString(R.string.error_ssn_length))
            }
        }

        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Sending the toolbar home button through onBackPressed gives it the same confirmation and
        // cancellation as the system back.
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        // Cancellation is reported and the default back action runs only inside this callback, not
        // at the moment back is pressed.
        showConfirmExitDialog {
            ssnViewModel.onBackPressed()
            super.onBackPressed()
        }
    }

    private fun showError(error: String) {
        findViewById<TextView>(R.id.ssnErrorMessage).visibility = View.VISIBLE
        findViewById<TextView>(R.id.ssnErrorMessage).text = error
        findViewById<VerificationCodeEntryView>(R.id.ssnEntryView).clearVibrating()
    }
}
