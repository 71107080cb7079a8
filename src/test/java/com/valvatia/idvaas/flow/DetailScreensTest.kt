/*
 * Drives the SSN and address screens through the IdentitySdk harness and checks what the engine
 * stored and what the credential carries. claimOf waits for a SUCCESS reply and extracts the claim
 * from its payload request. engineValues reads the stored validation process from
 * PLATFORM_processes and flattens one UCA's value list into a name-to-value map. Each test first
 * shows that a form error keeps the screen open, then submits valid input and compares one
 * expected map against both the engine and the claim.
 */
package com.valvatia.idvaas.flow

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import com.google.android.material.textfield.TextInputLayout
import com.valvatia.identity.R
import com.valvatia.idvaas.flow.address.AddressActivity
import com.valvatia.idvaas.flow.ssn.SsnActivity
import com.valvatia.idvaas.ui.widget.VerificationCodeEntryView
import com.valvatia.testing.IdentitySdk
import com.valvatia.testing.ScreenDriver
import com.valvatia.testing.ShadowArguments
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The SSN and address screens, in the production mode "dev" on the wallet engine stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowArguments::class])
class DetailScreensTest {
    private val sdk = IdentitySdk()

    @After
    fun tearDown() = sdk.close()

    /** Waits for the reply to end in SUCCESS and gives the claim of the credential its payload carries. */
    private fun claimOf(promise: com.valvatia.testing.TestPromise): JSONObject {
        // The transaction id is expected to be "sr-1" for every reply this harness answers.
        val result = sdk.settled(promise)
        assertEquals("SUCCESS", result.getString("resultType"))
        assertEquals("sr-1", result.getString("transactionIdentifier"))
        val requests = result.getArray("credentialHttpRequests")!!
        // Exactly one credential request must have responseType "payload"; single throws on none
        // or several.
        val payload = (0 until requests.size()).map { requests.getMap(it) }.single { it.getString("responseType") == "payload" }
        // Only the first entry of verifiableData is read, following credential, then claim.
        return JSONObject(payload.getString("bodyStr")!!).getJSONArray("verifiableData").getJSONObject(0)
            .getJSONObject("credential").getJSONObject("claim")
    }

    /** The values the engine holds for the UCA [uca] of its (only) validation process. */
    private fun engineValues(uca: String): Map<String, String> {
        val processes = JSONObject(sdk.storage.getItem("PLATFORM_processes").data!!)
        // Only the first key of the stored processes is read, so a second process would go
        // unchecked.
        val state = processes.getJSONObject(processes.keys().next()).getJSONObject("process").getJSONObject("state")
        // Values are read only from a process whose status is COMPLETE.
        assertEquals("COMPLETE", state.getString("status"))
        val ucas = state.getJSONArray("ucasList")
        val found = (0 until ucas.length()).map { ucas.getJSONObject(it) }.single { it.getString("name") == uca }
        val values = found.getJSONArray("value")
        // Each value entry becomes a name-to-value pair; associate keeps the last value if a name
        // repeats.
        return (0 until values.length()).associate { values.getJSONObject(it).let { v -> v.getString("name") to v.getString("value") } }
    }

    @Test
    fun `an incomplete SSN shows the error and a complete one is what the engine stores`() {
        val promise = sdk.reply("credential-cvc:SocialSecurity-v1")
        val ssn = ScreenDriver.nextActivity<SsnActivity>()
        val entry = ssn.findViewById<VerificationCodeEntryView>(R.id.ssnEntryView)
        // Only the first four digit fields get "1" to "4", so the SSN is too short.
        entry.children.filterIsInstance<EditText>().take(4).forEachIndexed { i, item -> item.setText("${i + 1}") }
        ssn.findViewById<View>(R.id.submitButton).performClick()
        val error = ssn.findViewById<TextView>(R.id.ssnErrorMessage)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(ssn.getString(R.string.error_ssn_length), error.text.toString())
        assertTrue(!ssn.isFinishing)

        // Idles the main looper for 1500 before the cleared entry is checked.
        ScreenDriver.idle(1500) // the shake ends and clears the entry
        assertEquals("", entry.text)
        // "123456789" is expected to split 3-2-4: area 123, group 45, serial 6789.
        entry.setText("123456789")
        // Typing into the entry hides the error again.
        assertEquals(View.GONE, error.visibility)
        ssn.findViewById<View>(R.id.submitButton).performClick()
        assertTrue(ssn.isFinishing)

        val claim = claimOf(promise)
        val expected = mapOf("cvc:SocialSecurity:areaNumber" to "123", "cvc:SocialSecurity:groupNumber" to "45", "cvc:SocialSecurity:serialNumber" to "6789")
        assertEquals(expected, engineValues("cvc:SocialSecurity:number"))
        // The claim must carry the same three values under the same names the engine holds.
        assertEquals(expected, expected.keys.associateWith { claim.getString(it) })
    }

    @Test
    fun `the address screen submits what was typed and the engine accepts the address step`() {
        val promise = sdk.reply("credential-cvc:Address-v1")
        val screen = ScreenDriver.nextActivity<AddressActivity>()
        // Types text into the EditText with the given id on the address screen.
        fun type(id: Int, text: String) = screen.findViewById<EditText>(id).setText(text)
        type(R.id.editAddress1, "1 Main Street")
        screen.findViewById<View>(R.id.submitAddressButton).performClick()
        // With only the street typed, the error is expected on the city field.
        assertEquals(screen.getString(R.string.error_required_field), screen.findViewById<TextInputLayout>(R.id.editCityLayout).error)
        assertTrue(!screen.isFinishing)

        // The city is typed with spaces around it, and both the engine and the claim expect
        // "Springfield" without them.
        type(R.id.editCity, " Springfield ")
        type(R.id.editState, "IL")
        type(R.id.editZip, "62701")
        screen.findViewById<View>(R.id.submitAddressButton).performClick()
        assertTrue(screen.isFinishing)

        val claim = claimOf(promise)
        // The country is expected as US although the test types nothing for it.
        val expected = mapOf("cvc:Address:country" to "US", "cvc:Address:state" to "IL", "cvc:Address:street" to "1 Main Street",
            "cvc:Address:city" to "Springfield", "cvc:Address:postalCode" to "62701")
        assertEquals(expected, engineValues("cvc:Identity:address"))
        assertEquals(expected, expected.keys.associateWith { claim.getString(it) })
    }
}
