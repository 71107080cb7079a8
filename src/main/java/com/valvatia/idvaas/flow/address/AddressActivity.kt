/*
 * Shows the address form, requires the first line, city, state and zip, and on submit hands an
 * Address built from the trimmed fields to AddressViewModel, then closes. Back asks for
 * confirmation before the view model cancels the flow and the screen closes.
 */
package com.valvatia.idvaas.flow.address

import android.os.Bundle
import android.widget.LinearLayout
import com.afollestad.vvalidator.form
import com.valvatia.identity.R
import com.valvatia.idvaas.di.LocalKoinComponent
import com.valvatia.idvaas.ui.BaseActivity
import com.valvatia.idvaas.ui.sendViewEvent
import com.valvatia.idvaas.ui.showConfirmExitDialog
import com.valvatia.idvaas.ui.showDemoWatermark
import com.google.android.material.textfield.TextInputEditText
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Collects the user's address in plain fields and completes the address flow with it. Only the
 * second address line may stay empty.
 */
internal class AddressActivity : BaseActivity(), LocalKoinComponent {
    private val addressViewModel: AddressViewModel by viewModel()

    override fun onCreateSafely(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_address)
        showDemoWatermark(findViewById<LinearLayout>(R.id.layoutAddress))
        sendViewEvent(R.string.tracking_screen_collection_address)

        form {
            // The second address line is left out of this list, so it is the one field that may be
            // submitted empty.
            listOf(R.id.editAddress1Layout, R.id.editCityLayout, R.id.editStateLayout, R.id.editZipLayout).forEach {
                inputLayout(it) { isNotEmpty().description(getString(R.string.error_required_field)) }
            }
            // Runs only when every validator above passes. The Address takes its default country,
            // "US".
            submitWith(R.id.submitAddressButton) {
                addressViewModel.completeFlow(
                    Address(
                        textOf(R.id.editAddress1),
                        textOf(R.id.editAddress2),
                        textOf(R.id.editCity),
                        textOf(R.id.editState),
                        textOf(R.id.editZip)
                    )
                )
                finish()
            }
        }
    }

    /**
     * Trims surrounding blanks, so " 12 Main St " is passed on as "12 Main St".
     */
    private fun textOf(id: Int) = findViewById<TextInputEditText>(id).text.toString().trim()

    override fun onBackPressed() {
        // The flow is cancelled only once the user confirms leaving.
        showConfirmExitDialog {
            // The view model hears of the cancel before super closes the screen.
            addressViewModel.onBackPressed()
            super.onBackPressed()
        }
    }
}
