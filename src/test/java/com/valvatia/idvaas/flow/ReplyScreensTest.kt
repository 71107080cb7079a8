package com.valvatia.idvaas.flow

import android.preference.PreferenceManager
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap
import com.google.android.material.textfield.TextInputLayout
import com.valvatia.identity.R
import com.valvatia.identity.rn.sdk.CivicIdentityModule
import com.valvatia.identity.rn.sdk.CivicIdentityPackage
import com.valvatia.idvaas.flow.phone.PhoneNumber
import com.valvatia.idvaas.flow.phone.PhoneNumberActivity
import com.valvatia.idvaas.ui.progress.ProgressActivity
import com.valvatia.testing.ScreenDriver
import com.valvatia.testing.ShadowArguments
import com.valvatia.testing.TestPromise
import com.valvatia.testing.TestReactContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowArguments::class])
class ReplyScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val context = TestReactContext(app)
    private val module = CivicIdentityPackage().createNativeModules(context).single() as CivicIdentityModule

    /** Starts the SDK as the app does, sets up the user, resolves the scope request and starts the reply. */
    private fun resolve(env: String, demoMode: String): String {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("DEMO_MODE", demoMode).commit()
        CivicIdentityPackage.initialiseStorage(app)
        module.initialize(env, Base64.getEncoder().encodeToString(ByteArray(64) { it.toByte() }), "client", JavaOnlyMap(), false)
        module.setupUser(null, JavaOnlyArray())
        val resolved = TestPromise().also { module.asyncResolve(SCOPE_REQUEST, it) }
        ScreenDriver.waitFor { resolved.isSettled }
        return (resolved.value as ReadableMap).getString("resolveIdentifier")!!
    }

    @After
    fun tearDown() = module.destroy()

    @Test
    fun `demo reply shows the progress overlay and submits the checked phone number`() {
        val promise = TestPromise().also { module.asyncReply(resolve("demo", "EVERYTHING"), "", false, it) }
        val progress = ScreenDriver.nextActivity<ProgressActivity>()
        ScreenDriver.idle()
        assertEquals(View.VISIBLE, progress.findViewById<View>(R.id.loadingLogo).visibility)

        val phone = ScreenDriver.nextActivity<PhoneNumberActivity>()
        phone.findViewById<EditText>(R.id.editPhoneNumber).setText("12")
        phone.findViewById<View>(R.id.submitPhoneButton).performClick()
        assertEquals(phone.getString(R.string.error_invalid_phone_number), phone.findViewById<TextInputLayout>(R.id.editPhoneNumberLayout).error)

        phone.findViewById<View>(R.id.textviewChangeCountry).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.etCountryFilter).setText("United Kingdom")
        val countries = dialog.findViewById<RecyclerView>(R.id.rvCountries)
        ScreenDriver.waitFor { countries.adapter!!.itemCount < 5 }
        countries.measure(0, 0); countries.layout(0, 0, 1000, 1000)
        countries.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("United Kingdom of Great Britain and Northern Ireland", phone.findViewById<TextView>(R.id.textviewCountryName).text.toString())
        phone.findViewById<EditText>(R.id.editPhoneNumber).setText("7400 123456")
        phone.findViewById<View>(R.id.submitPhoneButton).performClick()
        assertEquals(PhoneNumber("GB", "44", "7400123456"), phone.phoneNumber)

        ScreenDriver.waitFor(30) { promise.isSettled }
        // The demo wallet's matches never change, so its credential still counts as missing at the end.
        val result = promise.value as ReadableMap
        assertEquals("CONSTRAINTS_FAILED", result.getString("resultType"))
        assertEquals("sr-1", result.getString("transactionIdentifier"))
        assertTrue(phone.isFinishing)
    }

    @Test
    fun `leaving a screen cancels the reply`() {
        module.reply(resolve("demo", "EVERYTHING"), "", false)
        val phone = ScreenDriver.nextActivity<PhoneNumberActivity>()
        phone.onBackPressed()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        ScreenDriver.waitFor(30) { context.event("onCancelled") != null }
        assertTrue(phone.isFinishing)
        assertTrue(context.eventNames().none { it == "onSuccess" || it == "onError" })
    }

    companion object {
        private const val SCOPE_REQUEST = """{"signature":"s","payload":{"id":"sr-1","authentication":false,
            "requesterInfo":{"requesterId":"r-1","app":{"id":"a","name":"Shop","logo":"","description":"","primaryColor":"","secondaryColor":""}},
            "channels":{"eventsURL":"http://127.0.0.1:1/events/sr-1"}}}"""
    }
}
