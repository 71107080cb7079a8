/*
 * Shows the end-of-flow screen for a verification that failed or went to manual review, and lets
 * the user finish, retry, recheck status or email support. onCreateSafely builds the layout, draws
 * it once from the launching intent's extras and wires the buttons to FailViewModel. Three
 * LiveData streams from the view model then drive the loading overlay, redraws after a status
 * recheck, and the last-checked label. setupViews picks the pending or failure view from a status
 * string and a list of error keys, and can run again with a new Bundle. Each path here that closes
 * the screen reports an outcome through the view model first.
 */
package com.valvatia.idvaas.flow.fail

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.valvatia.credentialwallet.interfaces.ValidationProcessStatus
import com.valvatia.identity.R
import com.valvatia.idvaas.di.LocalKoinComponent
import com.valvatia.idvaas.flow.ProgressState
import com.valvatia.idvaas.shared.HeaderCache
import com.valvatia.idvaas.shared.util.Analytics
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Success
import com.valvatia.idvaas.ui.BaseActivity
import com.valvatia.idvaas.ui.showConfirmExitDialog
import com.valvatia.idvaas.ui.showDemoWatermark
import com.valvatia.idvaas.ui.sendViewEvent
import com.valvatia.idvaas.model.putFlowInput
import com.valvatia.idvaas.ui.widget.CivicButton
import com.valvatia.idvaas.ui.widget.ProgressWidget
import org.joda.time.DateTime
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

/**
 * Each of these extension properties calls findViewById on every read instead of caching, so they
 * return views only after setContentView has run in onCreateSafely.
 */
private val FailActivity.layoutFail get() = findViewById<LinearLayout>(R.id.layoutFail)
private val FailActivity.loadingView get() = findViewById<ProgressWidget>(R.id.loadingView)
private val FailActivity.pendingImageView get() = findViewById<ImageView>(R.id.pendingImageView)
private val FailActivity.failImageView get() = findViewById<ImageView>(R.id.failImageView)
private val FailActivity.failTitle get() = findViewById<TextView>(R.id.failTitle)
private val FailActivity.failSubtitle get() = findViewById<TextView>(R.id.failSubtitle)
private val FailActivity.lastCheckedTimeText get() = findViewById<TextView>(R.id.lastCheckedTimeText)
private val FailActivity.failReasonsView get() = findViewById<LinearLayout>(R.id.failReasonsView)
private val FailActivity.failureReasonsDivider get() = findViewById<View>(R.id.failureReasonsDivider)
private val FailActivity.submitButton get() = findViewById<CivicButton>(R.id.submitButton)
private val FailActivity.checkStatusButton get() = findViewById<CivicButton>(R.id.checkStatusButton)
private val FailActivity.contactSupportButton get() = findViewById<CivicButton>(R.id.contactSupportButton)

class FailActivity : BaseActivity(), LocalKoinComponent {

    // Resolved lazily through Koin's viewModel delegate, so the observers and click listeners
    // below share one instance.
    private val failViewModel: FailViewModel by viewModel()

    override fun onCreateSafely(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_fail)

        showDemoWatermark(layoutFail)

        // The first draw uses the extras the activity was started with; the recheck observer can
        // later redraw with a Bundle built from a new result.
        setupViews(intent.extras)

        // Completion is reported before finish(), so the flow callback receives Success before
        // this screen closes.
        submitButton.setOnClickListener {
            failViewModel.completeFlow()
            finish()
        }
        contactSupportButton.setOnClickListener {
            // Builds an ACTION_SEND chooser whose body is pre-filled with the email extra from the
            // launching intent, the identifiers held in HeaderCache, the package name and the
            // current time, leaving space for the user's own message.
            Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_EMAIL, arrayOf("support@company.example"))
                putExtra(Intent.EXTRA_SUBJECT, "Manual Review Query")
                putExtra(Intent.EXTRA_TEXT,
                    "email: " + intent.getStringExtra("emailKey") +
                        "\nexternalId: " + HeaderCache.externalId +
                        "\nexternalUserId: " + HeaderCache.externalUserId +
                        "\nflowId: " + HeaderCache.flowId +
                        "\nappName: " + applicationContext.packageName +
                        "\nversion: 3.17.5" +
                        "\ntime: " + DateTime.now() +
                        "\nplatform Android" +
                        "\nAdd your message below:\n")
                startActivity(Intent.createChooser(this, ""))
            }
        }
        checkStatusButton.setOnClickListener {
            failViewModel.checkStatus()
        }

        // Null emissions are ignored. The fail layout shows only while progress is
        // ProgressState.Gone, so it is hidden for every other state the loading widget displays.
        failViewModel.getProgressState().observe(this) {
            it?.let {
                loadingView.setState(it)
                layoutFail.visibility = if (it == ProgressState.Gone) View.VISIBLE else View.GONE
            }
        }

        // A successful recheck result map is turned into a Bundle through putFlowInput, so it goes
        // through the same setupViews path as the launching extras.
        failViewModel.getRecheckValidationProcessEvent().observe(this) { event ->
            event?.getContentIfNotHandled()?.let { result ->
                result.mapSuccess { flowInput ->
                    println(flowInput)
                    Bundle().also { it.putFlowInput(flowInput) }
                }.let {
                    println(it)
                    when (it) {
                        is Fail -> {
                            // A failed recheck only shows the error message, and the screen keeps
                            // its current content.
                            Toast.makeText(this,
                                it.value.message,
                                Toast.LENGTH_LONG).show()
                        }
                        is Success -> {
                            // An empty Bundle ends the flow as completed; any other Bundle redraws
                            // the screen with its status and error keys.
                            if (it.value.isEmpty) {
                                failViewModel.completeFlow()
                                finish()
                            } else {
                                setupViews(it.value)
                            }
                        }
                    }
                }
            }
        }

        failViewModel.getLastCheckedTime().observe(this) {
            if (it == null) {
                lastCheckedTimeText.visibility = View.GONE
            }
            // The label text is formatted from the repository's last-checked string through
            // fail_flow_last_checked.
            lastCheckedTimeText.text = getString(R.string.fail_flow_last_checked, it)
        }

        // Records a screen-view event once per onCreateSafely call.
        sendViewEvent(R.string.tracking_screen_collection_fail)
    }

    // Chooses between two views. If the status is not MANUAL_REVIEW and the error list is empty,
    // neither branch runs and the views keep their current state. processingResultEnabledKey is
    // always read from the activity's own intent, defaulting to true, even when bundle comes from
    // a recheck.
    private fun setupViews(bundle: Bundle?) {

        val processingResultEnabled = intent.getBooleanExtra("processingResultEnabledKey", true)
        val validationProcessStatus = bundle?.getString("validationProcessStatusKey") ?: ""
        val errorList = bundle?.getStringArrayList("errorMapKey") ?: arrayListOf()

        // Example: with processingResultEnabledKey absent (true), only the submit button shows.
        // With it set to false, the last-checked text and the check-status and contact-support
        // buttons show instead. This branch does not change the title, subtitle or reason rows.
        if (validationProcessStatus == "MANUAL_REVIEW") {
            pendingImageView.visibility = View.VISIBLE
            loadingView.visibility = View.GONE
            failImageView.visibility = View.GONE
            layoutFail.setBackgroundColor(ContextCompat.getColor(this, R.color.cvc_white))
            if (processingResultEnabled) {
                submitButton.visibility = View.VISIBLE
                lastCheckedTimeText.visibility = View.GONE
                checkStatusButton.visibility = View.GONE
                contactSupportButton.visibility = View.GONE
            } else {
                submitButton.visibility = View.GONE
                lastCheckedTimeText.visibility = View.VISIBLE
                checkStatusButton.visibility = View.VISIBLE
                contactSupportButton.visibility = View.VISIBLE
            }
        } else if (errorList.isNotEmpty()) {
            pendingImageView.visibility = View.GONE
            loadingView.visibility = View.GONE
            failImageView.visibility = View.VISIBLE
            layoutFail.setBackgroundColor(ContextCompat.getColor(this, R.color.cvc_lightest_gray))
            failTitle.setText(R.string.fail_flow_title)
            failSubtitle.setText(R.string.fail_flow_subtitle)

            // Rows are cleared first, so a redraw after a recheck does not add copies of the
            // earlier reasons.
            failReasonsView.removeAllViews()
            failReasonsView.visibility = View.VISIBLE
            failureReasonsDivider.visibility = View.VISIBLE
            val failureList = errorList.filter { it != "error.idv.validation.uca.value.mismatch" } // remove compare failure error.
            Timber.d("Failure list: $failureList")
            // The value-mismatch key is dropped, so ["a",
            // "error.idv.validation.uca.value.mismatch"] gives one row for "a". If every key is
            // that one, no rows are added, but the failure header and divider still show.
            errorList.filter { it != "error.idv.validation.uca.value.mismatch" }.forEach {
                val failReasonItem = layoutInflater.inflate(R.layout.item_fail_reason,
                    failReasonsView,
                    false)
                failReasonItem.findViewById<TextView>(R.id.label).text = it.toUserReadableVerificationError(this)
                failReasonsView.addView(failReasonItem,
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT))
            }

            // Any status other than FAILED's string counts as retryable, including the empty
            // default used when the key is missing. So "" gives the Retry label and analytics
            // name, while FAILED gives Continue.
            val isValidationStatusRetry = validationProcessStatus != ValidationProcessStatus.FAILED.str

            submitButton.setText(if (isValidationStatusRetry) R.string.button_retry else R.string.button_continue)
            submitButton.setAnalyticsName(getString(if (isValidationStatusRetry) {
                R.string.tracking_btn_fail_retry
            } else {
                R.string.tracking_btn_fail_continue
            }))
            submitButton.visibility = View.VISIBLE
            lastCheckedTimeText.visibility = View.GONE
            checkStatusButton.visibility = View.GONE
            contactSupportButton.visibility = View.GONE
        }
    }

    // The exit work runs inside the lambda passed to showConfirmExitDialog. It reports the cancel
    // event and the UserCancelled result before the default back handling closes the activity.
    override fun onBackPressed() {
        showConfirmExitDialog {
            Analytics.sendEvent(getString(R.string.tracking_cancel_fail))
            failViewModel.onBackPressed()
            super.onBackPressed()
        }
    }
}
