/*
 * Runs reply flows end to end through the React Native module under Robolectric. IdentitySdk
 * starts the module and resolves a scope request. ScreenDriver builds each activity the flow
 * starts, in order, and handles the progress overlay on the way. Results are read either from a
 * TestPromise, for asyncReply, or from the events the module emits, for reply. After each test,
 * tearDown destroys the module and deletes the store.
 */
package com.valvatia.idvaas.flow

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.android.material.textfield.TextInputLayout
import com.valvatia.identity.R
import com.valvatia.idvaas.flow.phone.PhoneNumber
import com.valvatia.idvaas.flow.phone.PhoneNumberActivity
import com.valvatia.idvaas.ui.progress.ProgressActivity
import com.valvatia.testing.IdentitySdk
import com.valvatia.testing.ScreenDriver
import com.valvatia.testing.ShadowArguments
import com.valvatia.testing.TestPromise
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowArguments::class])
class ReplyScreensTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own IdentitySdk and module.
     */
    private val sdk = IdentitySdk()
    private val context = sdk.context
    private val module = sdk.module

    /** Starts the SDK in the demo with all its screens, and resolves a scope request. */
    private fun resolve(): String {
        sdk.start("demo", "EVERYTHING")
        return sdk.resolve("credential-cvc:PhoneNumber-v1")
    }

    @After
    fun tearDown() = sdk.close()

    @Test
    fun `demo reply shows the progress overlay and submits the checked phone number`() {
        // The promise settles only when the whole reply ends, after the screens below are driven.
        val promise = TestPromise().also { module.asyncReply(resolve(), "", false, it) }
        val progress = ScreenDriver.nextActivity<ProgressActivity>()
        // Idling lets the overlay apply its state before the logo is checked.
        ScreenDriver.idle()
        assertEquals(View.VISIBLE, progress.findViewById<View>(R.id.loadingLogo).visibility)

        val phone = ScreenDriver.nextActivity<PhoneNumberActivity>()
        // Two digits are not a valid number, so submitting shows the error on the layout and stays
        // on the screen.
        phone.findViewById<EditText>(R.id.editPhoneNumber).setText("12")
        phone.findViewById<View>(R.id.submitPhoneButton).performClick()
        assertEquals(phone.getString(R.string.error_invalid_phone_number), phone.findViewById<TextInputLayout>(R.id.editPhoneNumberLayout).error)

        phone.findViewById<View>(R.id.textviewChangeCountry).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.etCountryFilter).setText("United Kingdom")
        val countries = dialog.findViewById<RecyclerView>(R.id.rvCountries)
        // The filter is applied asynchronously; fewer than five items shows it has taken effect.
        ScreenDriver.waitFor { countries.adapter!!.itemCount < 5 }
        // RecyclerView creates view holders only during layout, and nothing lays out the dialog
        // here, so it is measured and laid out by hand.
        countries.measure(0, 0); countries.layout(0, 0, 1000, 1000)
        countries.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("United Kingdom of Great Britain and Northern Ireland", phone.findViewById<TextView>(R.id.textviewCountryName).text.toString())
        phone.findViewById<EditText>(R.id.editPhoneNumber).setText("7400 123456")
        phone.findViewById<View>(R.id.submitPhoneButton).performClick()
        // The spaces typed are dropped. The picked country gives "GB" and "44", so "7400 123456"
        // becomes "7400123456".
        assertEquals(PhoneNumber("GB", "44", "7400123456"), phone.phoneNumber)

        // The demo wallet's matches never change, so its credential still counts as missing at the end.
        val result = sdk.settled(promise)
        assertEquals("CONSTRAINTS_FAILED", result.getString("resultType"))
        // "sr-1" is the payload id of the scope request IdentitySdk.scopeRequest builds.
        assertEquals("sr-1", result.getString("transactionIdentifier"))
        assertTrue(phone.isFinishing)
    }

    @Test
    fun `leaving a screen cancels the reply`() {
        // reply takes no promise, so the outcome is seen only through the module's events.
        module.reply(resolve(), "", false)
        val phone = ScreenDriver.nextActivity<PhoneNumberActivity>()
        // Back opens a confirmation dialog; its positive button confirms leaving.
        phone.onBackPressed()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        ScreenDriver.waitFor(30) { context.event("onCancelled") != null }
        assertTrue(phone.isFinishing)
        // The cancel must be the only outcome reported.
        assertTrue(context.eventNames().none { it == "onSuccess" || it == "onError" })
    }
}
