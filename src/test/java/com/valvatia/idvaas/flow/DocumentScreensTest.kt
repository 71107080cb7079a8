/*
 * Drives the document-capture, confirm and health-connect screens through the IdentitySdk harness.
 * Each screen is reached by a reply whose UCA is provisioned with a JSON body stored under
 * PLATFORM_uca_<uca>. The document case feeds results back into DocumentActivity as if from the
 * capture activity. The confirm case edits, undoes and discards detail rows, and the health case
 * sends web-page messages through the JS bridge. Outcomes are read from the settled promise and
 * from the engine's stored process via storedUca.
 */
package com.valvatia.idvaas.flow

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.gson.JsonParser
import com.onfido.android.sdk.capture.OnfidoFactory
import com.valvatia.identity.R
import com.valvatia.idvaas.flow.confirm.ConfirmActivity
import com.valvatia.idvaas.flow.document.DocumentActivity
import com.valvatia.idvaas.flow.healthconnect.HealthConnectActivity
import com.valvatia.idvaas.flow.webview.FlowWebView
import com.valvatia.testing.IdentitySdk
import com.valvatia.testing.ScreenDriver
import com.valvatia.testing.ShadowArguments
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The document, confirm and health-connect screens, reached by a reply on the production wallet ("dev"). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowArguments::class])
class DocumentScreensTest {
    private val sdk = IdentitySdk()
    /**
     * This is the same application the harness uses, so activities the screens start can be read
     * from its shadow.
     */
    private val app = sdk.app

    @After
    fun tearDown() = sdk.close()

    /** Replies to a scope request for [credential], its UCA [uca] provisioned as the backend sends it. */
    private fun reply(credential: String, uca: String, sent: String) = sdk.reply(credential, "PLATFORM_uca_$uca" to sent)

    /** The UCA [name] of the engine's stored validation process. */
    private fun storedUca(name: String) = JsonParser.parseString(sdk.storage.getItem("PLATFORM_processes").data).asJsonObject
        .entrySet().single().value.asJsonObject["process"].asJsonObject["state"].asJsonObject["ucasList"].asJsonArray
        .map { it.asJsonObject }.single { it["name"].asString == name }

    @Test
    fun `a capture error shows the retry view, and the retried capture reaches the document step`() {
        // The "secrets.apiKey" parameter is expected to reach the capture activity as its SDK
        // token extra.
        val promise = reply("credential-cvc:IdDocument-v1", "cvc:Document:flow", """{"parameters":[{"name":"secrets.apiKey","value":"sdk-token-1"}]}""")
        val document = ScreenDriver.nextActivity<DocumentActivity>()
        // This is the capture activity DocumentActivity started on opening.
        val capture = shadowOf(app).nextStartedActivity
        assertEquals("sdk-token-1", capture.getStringExtra(OnfidoFactory.EXTRA_SDK_TOKEN))
        // The error is delivered as the capture's result, with RESULT_ERROR and an error message.
        shadowOf(document).receiveResult(capture, OnfidoFactory.RESULT_ERROR, Intent().putExtra(OnfidoFactory.EXTRA_ERROR, "camera failed"))
        ScreenDriver.idle()
        assertEquals(View.VISIBLE, document.findViewById<View>(R.id.errorView).visibility)
        assertEquals(document.getString(R.string.error_validation_document_title_can_retry), document.findViewById<TextView>(R.id.errorTitle).text.toString())

        // The positive button starts the capture again, and that new intent is the one answered
        // next.
        document.findViewById<View>(R.id.positiveButton).performClick()
        val retried = shadowOf(app).nextStartedActivity
        // A successful capture with a document type and front id lets the screen finish, and the
        // document step is stored as ACCEPTED with the first value "onfido".
        shadowOf(document).receiveResult(retried, Activity.RESULT_OK,
            Intent().putExtra(OnfidoFactory.EXTRA_DOCUMENT_TYPE, "PASSPORT").putExtra(OnfidoFactory.EXTRA_FRONT_ID, "front-1"))
        ScreenDriver.waitFor { document.isFinishing }
        val step = storedUca("cvc:Document:flow")
        assertEquals("ACCEPTED", step["status"].asString)
        assertEquals("onfido", step["value"].asJsonArray[0].asJsonObject["value"].asString)
        // The reply settles only after the step is stored, so a larger wait bound is passed.
        ScreenDriver.waitFor(30) { promise.isSettled }
    }

    @Test
    fun `an edited detail, after an undo, is what the confirm screen submits, and a discarded edit shows and sends the received value`() {
        val uca = "cvc:Document:number"
        // The prefill hint gives two rows in the detail container, in order: the number X1234 and
        // the place of birth Lyon.
        val promise = reply(uca, uca, """{"parameters":[{"name":"clientHints","value":"prefill"}],"value":[{"name":"$uca","value":"X1234"},{"name":"cvc:Document:placeOfBirth","value":"Lyon"}]}""")
        val confirm = ScreenDriver.nextActivity<ConfirmActivity>()
        val (field, place) = confirm.findViewById<LinearLayout>(R.id.detailContainer).let { it.getChildAt(0) to it.getChildAt(1) }
        assertEquals("X1234", field.findViewById<TextView>(R.id.tv_value).text.toString())
        // Rows are edited only after the reject button has been pressed.
        confirm.findViewById<View>(R.id.rejectDataButton).performClick()

        // Taps edit, types the value and taps done on one row, which defaults to the number row.
        fun edit(value: String, row: View = field) {
            row.findViewById<View>(R.id.tv_edit).performClick()
            row.findViewById<EditText>(R.id.et_value).setText(value)
            row.findViewById<View>(R.id.tv_done).performClick()
        }
        edit("Paris", place)
        // Going back with an edit pending opens a dialog. Its positive button discards the edit,
        // so Lyon is shown again.
        confirm.onBackPressed()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        assertEquals("Lyon", place.findViewById<TextView>(R.id.tv_value).text.toString())

        confirm.findViewById<View>(R.id.rejectDataButton).performClick()
        edit("X9999")
        // Submit is enabled once a value differs from the one received.
        assertTrue(confirm.findViewById<View>(R.id.submitButton).isEnabled)
        field.findViewById<View>(R.id.tv_undo).performClick()
        assertEquals("X1234", field.findViewById<TextView>(R.id.tv_value).text.toString())
        // Undo restores X1234, and with nothing changed, submit is disabled again.
        assertFalse(confirm.findViewById<View>(R.id.submitButton).isEnabled)
        edit("X9999")
        // Editing back to the received value also disables submit, so it depends on the values,
        // not on how many edits were made.
        edit("X1234")
        assertEquals("X1234", field.findViewById<TextView>(R.id.tv_value).text.toString())
        assertFalse(confirm.findViewById<View>(R.id.submitButton).isEnabled)
        edit("X5678")
        // Submitting opens a confirmation dialog, and its positive button sends the data.
        confirm.findViewById<View>(R.id.submitButton).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()

        assertEquals("SUCCESS", sdk.settled(promise).getString("resultType"))
        // The engine stores the edited number and the untouched place of birth, in row order.
        assertEquals(listOf("X5678", "Lyon"), storedUca(uca)["value"].asJsonArray.map { it.asJsonObject["value"].asString })
    }

    @Test
    fun `the health page's close message becomes the health step`() {
        val uca = "cvc:Type:externalServiceAuth"
        // The "token" parameter is expected as the query of the health page URL.
        val promise = reply(uca, uca, """{"parameters":[{"name":"token","value":"tok-1"}]}""")
        val health = ScreenDriver.nextActivity<HealthConnectActivity>()
        val webView = health.findViewById<FlowWebView>(R.id.webView)
        assertEquals("https://hapi-connect.humanapi.co?token=tok-1", shadowOf(webView).lastLoadedUrl)
        // the screen recreated, as after a rotation, loads the page in its new web view too
        val recreated = Robolectric.buildActivity(HealthConnectActivity::class.java, health.intent).setup().recreate().get()
        assertEquals("https://hapi-connect.humanapi.co?token=tok-1", shadowOf(recreated.findViewById<FlowWebView>(R.id.webView)).lastLoadedUrl)
        // The bridge is the object registered as "JSBridge" on the original web view; the messages
        // below go through it.
        val bridge = shadowOf(webView).getJavascriptInterface("JSBridge") as FlowWebView.JSBridge

        // A connect-source message is handled without closing the screen; it is still open after
        // 200 on the looper.
        bridge.showMessageInNative("healthConnect", """{"type":"hapi-connect-connect-source","status":"ok","currentConnections":[],"requestedProviders":[]}""")
        ScreenDriver.idle(200)
        assertFalse(health.isFinishing)
        // A close message listing one connection ends the flow.
        bridge.showMessageInNative("healthConnect", """{"type":"hapi-connect-close","status":"ok","currentConnections":["fitbit"],"requestedProviders":[]}""")

        assertEquals("SUCCESS", sdk.settled(promise).getString("resultType"))
        assertTrue(health.isFinishing)
        // The health step is stored with the first value "true".
        assertEquals("true", storedUca(uca)["value"].asJsonArray[0].asJsonObject["value"].asString)
    }
}
