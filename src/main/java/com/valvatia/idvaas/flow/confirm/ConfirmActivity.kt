/*
 * Shows a list of detail fields for the user to review, lets them switch into an edit mode, and
 * sends the reply through the view model. The screen's state lives in ConfirmViewModel's
 * screenStateLiveData, and the observer maps each state to one of two configure methods that
 * retitle the screen, toggle the buttons and set each field's state. Field views report edits
 * through a callback that records a flag per name in changedItems and picks between the two
 * inaccurate states. Submit collects replies from the fields in container order, and Back steps
 * from either inaccurate state to CONFIRM before offering to leave.
 */
package com.valvatia.idvaas.flow.confirm

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.valvatia.credentialwalletsdk.UCAName
import com.valvatia.identity.R
import com.valvatia.idvaas.di.LocalKoinComponent
import com.valvatia.idvaas.model.ParcelableConfirmDetail
import com.valvatia.idvaas.model.toConfirmDetail
import com.valvatia.idvaas.shared.util.Analytics
import com.valvatia.idvaas.ui.BaseActivity
import com.valvatia.idvaas.ui.sendViewEvent
import com.valvatia.idvaas.ui.showConfirmExitDialog
import com.valvatia.idvaas.ui.showDemoWatermark
import com.valvatia.idvaas.ui.widget.CivicButton
import com.valvatia.idvaas.ui.widget.FieldTextViewReviewEdit
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Each accessor calls findViewById on every read, so these work only after setContentView has run
 * in onCreateSafely.
 */
private val ConfirmActivity.detailContainer get() = findViewById<LinearLayout>(R.id.detailContainer)
private val ConfirmActivity.confirm_title get() = findViewById<TextView>(R.id.confirm_title)
private val ConfirmActivity.instructionMessage get() = findViewById<TextView>(R.id.instructionMessage)
private val ConfirmActivity.submitButton get() = findViewById<CivicButton>(R.id.submitButton)
private val ConfirmActivity.rejectDataButton get() = findViewById<CivicButton>(R.id.rejectDataButton)

class ConfirmActivity : BaseActivity(), LocalKoinComponent {

    private val confirmViewModel by viewModel<ConfirmViewModel>()

    override fun onCreateSafely(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_confirm)

        // A lifecycle-bound LiveData observer gets values only while the activity is at least
        // started, so state delivered here reaches the configure methods later.
        confirmViewModel.screenStateLiveData.observe(this) { state ->
            when (state) {
                ConfirmViewModel.ScreenState.CONFIRM -> configureScreenConfirm()
                // With changes, the fields are left in their current state so edits in progress
                // are kept. Without changes, submit is disabled and every field is put into
                // CAN_EDIT.
                ConfirmViewModel.ScreenState.INACCURATE_WITH_CHANGES -> configureScreenIncorrect(submitEnabled = true, changeItemStates = false)
                ConfirmViewModel.ScreenState.INACCURATE_NO_CHANGES -> configureScreenIncorrect(submitEnabled = false, changeItemStates = true)
            }
        }

        // If the extra is missing, the list is empty, the container stays empty and submit sends
        // an empty list.
        val confirmDetails = intent.getParcelableArrayListExtra<ParcelableConfirmDetail>("confirmDetailsListKey") ?: listOf()

        addConfirmProgressItems(confirmDetails)

        val root = findViewById<LinearLayout>(R.id.layoutConfirm)

        showDemoWatermark(root)

        sendViewEvent(R.string.tracking_screen_collection_confirmation)

        findViewById<CivicButton>(R.id.submitButton).setOnClickListener {
            // This shadows the outer list and is rebuilt from the views on each click, so it
            // reflects the current edits. Fields whose getConfirmDetailForReply returns null are
            // skipped.
            val confirmDetails = mutableListOf<ConfirmDetail>()
            // The cast holds because addConfirmProgressItems is the only place in this activity
            // that adds children to detailContainer.
            for (i in 0 until detailContainer.childCount) {
                (detailContainer.getChildAt(i) as FieldTextViewReviewEdit).getConfirmDetailForReply()?.let { replySet ->
                    confirmDetails.add(replySet)
                }
            }

            // Corrections need a second confirmation, and the list sent is the one captured at the
            // click. Since submit is disabled in INACCURATE_NO_CHANGES, the direct path is
            // normally taken from CONFIRM.
            if (confirmViewModel.screenStateLiveData.value == ConfirmViewModel.ScreenState.INACCURATE_WITH_CHANGES) {
                MaterialDialog(this).apply {
                    title(R.string.dialog_title_confirm_reject_data)
                    message(R.string.dialog_message_confirm_reject_data)
                    positiveButton(android.R.string.ok) {
                        confirmViewModel.completeFlow(confirmDetails)
                        finish()
                    }
                    negativeButton(android.R.string.cancel)
                }.show()
            } else {
                confirmViewModel.completeFlow(confirmDetails)
                finish()
            }
        }

        findViewById<CivicButton>(R.id.rejectDataButton).setOnClickListener {
            // Only the state changes here. The observer then hides this button and makes the
            // fields editable.
            confirmViewModel.changeScreenState(ConfirmViewModel.ScreenState.INACCURATE_NO_CHANGES)
        }
    }

    private fun addConfirmProgressItems(confirmDetails: List<ParcelableConfirmDetail>) {
        // Clearing first means a repeated call replaces the fields rather than adding a duplicate
        // set.
        detailContainer.removeAllViews()

        confirmDetails.map { confirmDetail ->
            FieldTextViewReviewEdit(this, null).apply {
                // The detail name is matched against UCAName values and three literal name-part
                // keys, and the first matching branch wins. For example, a name equal to
                // UCAName.DateOfBirth.value gets confirm_flow_label_dob, the same label as
                // DocumentDateOfBirth. Any unmatched name gets the unknown label.
                label = (
                    getString(when (confirmDetail.name) {
                        UCAName.Address.value -> R.string.confirm_flow_label_address
                        UCAName.SocialSecurityNumber.value -> R.string.confirm_flow_label_ssn
                        UCAName.PhoneNumber.value -> R.string.confirm_flow_label_phone_number
                        UCAName.DateOfBirth.value -> R.string.confirm_flow_label_dob
                        UCAName.PhoneNumber.value -> R.string.confirm_flow_label_phone_number
                        UCAName.DocumentDateOfBirth.value -> R.string.confirm_flow_label_dob
                        UCAName.DocumentLegalName.value -> R.string.confirm_flow_label_name
                        "cvc:Name:givenNames" -> R.string.confirm_flow_hint_first_name
                        "cvc:Name:otherNames" -> R.string.confirm_flow_hint_middle_name
                        "cvc:Name:familyNames" -> R.string.confirm_flow_hint_last_name
                        UCAName.DocumentDateOfExpiry.value -> R.string.confirm_flow_label_doc_doe
                        UCAName.DocumentGender.value -> R.string.confirm_flow_label_gender
                        UCAName.DocumentNationality.value -> R.string.confirm_flow_label_nationality
                        UCAName.DocumentPlaceOfBirth.value -> R.string.confirm_flow_label_pob
                        UCAName.DocumentIssueCountry.value -> R.string.confirm_flow_label_country
                        UCAName.DocumentNumber.value -> R.string.confirm_flow_label_doc_number
                        UCAName.DocumentType.value -> R.string.confirm_flow_label_doc_type
                        else -> R.string.confirm_flow_label_unknown
                    })
                )
                this.confirmDetail = confirmDetail.toConfirmDetail()
                itemChangedCallback = (object: ConfirmItemChangedCallback {
                    // The state is derived from every flag seen so far, not just this one. For
                    // example, editing the address gives {address: true}, which leads to
                    // INACCURATE_WITH_CHANGES. Reverting it gives {address: false}, which leads
                    // back to INACCURATE_NO_CHANGES. The same happens from CONFIRM if a field
                    // reports a change there.
                    override fun valueChanged(name: String, changed: Boolean) {
                        confirmViewModel.changedItems[name] = changed
                        confirmViewModel.changeScreenState(
                            if (confirmViewModel.changedItems.filter { it.value }.isEmpty())
                                ConfirmViewModel.ScreenState.INACCURATE_NO_CHANGES
                            else ConfirmViewModel.ScreenState.INACCURATE_WITH_CHANGES
                        )
                    }
                })
            }
        }.forEach { field ->
            detailContainer.addView(field, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT))
        }
    }

    // Both inaccurate states share the titles and the hidden reject button, and they differ only
    // in whether submit is enabled and whether the fields are reset to CAN_EDIT.
    private fun configureScreenIncorrect(submitEnabled: Boolean, changeItemStates: Boolean) {
        confirm_title.text = getString(R.string.confirm_flow_incorrect_title)
        instructionMessage.text = getString(R.string.confirm_flow_incorrect_subtitle)
        submitButton.text = getString(R.string.confirm_flow_button_submit_corrections)
        submitButton.isEnabled = submitEnabled
        rejectDataButton.visibility = View.GONE
        if (changeItemStates) {
            for (i in 0 until detailContainer.childCount) {
                val child = detailContainer.getChildAt(i) as FieldTextViewReviewEdit
                child.state = FieldTextViewReviewEdit.State.CAN_EDIT
            }
        }
    }

    // Every field goes back to VIEW with its value restored via resetValue. changedItems is not
    // touched here, so the discard path in onBackPressed clears it itself.
    private fun configureScreenConfirm() {
        confirm_title.text = getString(R.string.confirm_flow_title)
        instructionMessage.text = getString(R.string.confirm_flow_subtitle)
        submitButton.text = getString(R.string.button_submit)
        submitButton.isEnabled = true
        rejectDataButton.visibility = View.VISIBLE
        for (i in 0 until detailContainer.childCount) {
            val child = detailContainer.getChildAt(i) as FieldTextViewReviewEdit
            child.state = FieldTextViewReviewEdit.State.VIEW
            child.resetValue()
        }
    }

    override fun onBackPressed() {
        // Back works in steps: with changes it asks before discarding, without changes it returns
        // straight to CONFIRM, and from CONFIRM or no value it asks before leaving the flow.
        if (confirmViewModel.screenStateLiveData.value == ConfirmViewModel.ScreenState.INACCURATE_WITH_CHANGES) {
            showConfirmDiscardChangesDialog {
                // The map is cleared before the state changes so that a later edit is judged only
                // against new flags and not against discarded ones.
                confirmViewModel.changedItems.clear()
                confirmViewModel.changeScreenState(ConfirmViewModel.ScreenState.CONFIRM)
            }
        } else if (confirmViewModel.screenStateLiveData.value == ConfirmViewModel.ScreenState.INACCURATE_NO_CHANGES) {
            confirmViewModel.changeScreenState(ConfirmViewModel.ScreenState.CONFIRM)
        } else {
            showConfirmExitDialog {
                Analytics.sendEvent(getString(R.string.tracking_cancel_confirm))
                // The view model is told about the cancel before super.onBackPressed closes the
                // activity.
                confirmViewModel.onBackPressed()
                super.onBackPressed()
            }
        }
    }

    // onExit runs before the analytics event is sent, and Cancel leaves the state and changedItems
    // untouched.
    private fun showConfirmDiscardChangesDialog(onExit: () -> Unit) {
        MaterialDialog(this).apply {
            title(R.string.dialog_discard_changes_title)
            message(R.string.dialog_discard_changes_message)
            positiveButton(android.R.string.ok) {
                onExit()
                Analytics.sendEvent(getString(R.string.tracking_discard_confirmation_changes))
            }
            negativeButton(android.R.string.cancel)
        }.show()
    }

}
