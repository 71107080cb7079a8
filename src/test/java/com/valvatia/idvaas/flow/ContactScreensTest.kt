/*
 * Drives the phone, email and verification-code screens end to end through the IdentitySdk
 * harness. A reply for a contact credential opens the entry screen, and submitting it opens the
 * code screen. The code the engine stored under PLATFORM_sentCode_<uca> is read back and typed in.
 * The phone case also checks the wrong-code error, the resend lock-out and the SUCCESS reply with
 * its transaction id and accepted credential request. The email case first checks the form's
 * validation.
 */
package com.valvatia.idvaas.flow

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.valvatia.identity.R
import com.valvatia.idvaas.flow.email.EmailActivity
import com.valvatia.idvaas.flow.phone.PhoneNumber
import com.valvatia.idvaas.flow.phone.PhoneNumberActivity
import com.valvatia.idvaas.flow.verification.VerificationCodeActivity
import com.valvatia.testing.ScreenDriver
import com.valvatia.testing.IdentitySdk
import com.valvatia.testing.ShadowArguments
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The contact screens (phone, email, verification code) in the production mode "dev" on the wallet engine stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowArguments::class])
class ContactScreensTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own harness,
     * which tearDown closes.
     */
    private val sdk = IdentitySdk()

    /** The code the engine "sent" to the contact detail [uca], as the user reads it. */
    private fun sentCode(uca: String) = sdk.storage.getItem("PLATFORM_sentCode_$uca").data!!.trim('"')

    /** Types [code] and submits it; waits until the screen closes or shows an error. */
    private fun VerificationCodeActivity.submit(code: String) {
        verificationCodeEntryView.setText(code)
        submitCodeButton.performClick()
        // Waiting for either outcome lets the caller assert success or error afterwards.
        ScreenDriver.waitFor { isFinishing || verificationCodeErrorMessage.visibility == View.VISIBLE }
    }

    @After
    fun tearDown() = sdk.close()

    @Test
    fun `a phone number is verified with the sent code after a wrong one and a resend, and the reply succeeds`() {
        // The promise settles only once the flow has finished and the reply is built.
        val promise = sdk.reply("credential-cvc:PhoneNumber-v1")
        val phone = ScreenDriver.nextActivity<PhoneNumberActivity>()
        phone.findViewById<EditText>(R.id.editPhoneNumber).setText("201 555 0123")
        phone.findViewById<View>(R.id.submitPhoneButton).performClick()
        // "201 555 0123" is expected to parse into country US, dial code 1 and the national number
        // 2015550123, with the spaces dropped.
        assertEquals(PhoneNumber("US", "1", "2015550123"), phone.phoneNumber)

        val code = ScreenDriver.nextActivity<VerificationCodeActivity>()
        assertTrue(phone.isFinishing)
        // The code screen shows the dial code followed by the national number: "1" + "2015550123"
        // gives "12015550123".
        assertEquals("12015550123", code.findViewById<TextView>(R.id.detail).text.toString())
        // Resend is locked when the code screen opens.
        assertFalse(code.resendCode.isEnabled)
        val sent = sentCode("cvc:Contact:phoneNumber")
        // Picks a code that cannot match: 22222 when the sent code is 11111, otherwise 11111.
        code.submit(if (sent == "11111") "22222" else "11111")
        assertEquals(code.getString(R.string.error_verification_code_invalid), code.verificationCodeErrorMessage.text.toString())
        assertFalse(code.isFinishing)

        // Advancing the main looper by 46 seconds is enough to end the resend lock-out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46))
        assertTrue(code.resendCode.isEnabled)
        assertEquals(code.getString(R.string.verification_flow_button_resend), code.resendCode.text.toString())
        code.resendCode.performClick()
        // Pressing resend locks the button again.
        assertFalse(code.resendCode.isEnabled)
        // Waiting for the resend toast comes before the stored code is read again, so the code
        // typed next is the one the resend left in storage.
        ScreenDriver.waitFor { ShadowToast.getTextOfLatestToast() == code.getString(R.string.verification_flow_toast_resend_code) }
        code.submit(sentCode("cvc:Contact:phoneNumber"))
        assertTrue(code.isFinishing)
        val result = sdk.settled(promise)
        assertEquals("SUCCESS", result.getString("resultType"))
        assertEquals("sr-1", result.getString("transactionIdentifier"))
        // The first credential request's body must name the credential and mark it accepted.
        assertTrue(result.getArray("credentialHttpRequests")!!.getMap(0).getString("bodyStr")!!
            .contains(""""identifier":"credential-cvc:PhoneNumber-v1","status":"accepted""""))
        // The reply also carries an evidenceHttpRequests entry.
        assertTrue(result.hasKey("evidenceHttpRequests"))
    }

    @Test
    fun `an email is checked by the form, submitted and verified with the sent code`() {
        val promise = sdk.reply("credential-cvc:Email-v1")
        val email = ScreenDriver.nextActivity<EmailActivity>()
        val field = email.findViewById<EditText>(R.id.editEmail)
        val layout = email.findViewById<TextInputLayout>(R.id.editEmailLayout)
        // An empty submit gives the required-field error on the layout.
        email.findViewById<View>(R.id.submitEmailButton).performClick()
        assertEquals(email.getString(R.string.error_required_field), layout.error)
        // "ann@" has no domain, so the form reports an invalid email.
        field.setText("ann@")
        email.findViewById<View>(R.id.submitEmailButton).performClick()
        assertEquals(email.getString(R.string.error_invalid_email), layout.error)
        field.setText("ann@example.com")
        email.findViewById<View>(R.id.submitEmailButton).performClick()

        val code = ScreenDriver.nextActivity<VerificationCodeActivity>()
        assertTrue(email.isFinishing)
        // The code screen shows the email exactly as it was typed.
        assertEquals("ann@example.com", code.findViewById<TextView>(R.id.detail).text.toString())
        code.submit(sentCode("cvc:Contact:email"))
        assertEquals("SUCCESS", sdk.settled(promise).getString("resultType"))
    }
}
