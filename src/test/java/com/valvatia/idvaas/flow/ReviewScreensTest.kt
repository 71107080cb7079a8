/*
 * Covers the screens that end or pause a flow: fail and manual review, no internet, the progress
 * overlay and resume, all through the React Native module. Each test starts the module through
 * IdentitySdk. A demo mode fixes what the demo wallet answers, while "dev" runs a real scope
 * request. ScreenDriver drives the screens, and the outcome is read from the promise's resultType
 * or from emitted events. Robolectric's connectivity shadow is kept so a test can take the network
 * away and restore it. The store is deleted after each test, so state carries over only within a
 * test, as when resume reads the request id a first reply stored.
 */
package com.valvatia.idvaas.flow

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.valvatia.credentialwalletsdk.CWDemoMode
import com.valvatia.credentialwalletsdk.demo.DemoCredentialWalletSyncImplementation
import com.valvatia.identity.R
import com.valvatia.idvaas.di.LocalKoinContext
import com.valvatia.idvaas.flow.fail.FailActivity
import com.valvatia.idvaas.flow.nointernet.NoInternetActivity
import com.valvatia.idvaas.flow.ssn.SsnActivity
import com.valvatia.idvaas.ui.progress.ProgressActivity
import com.valvatia.idvaas.ui.widget.VerificationCodeEntryView
import com.valvatia.testing.IdentitySdk
import com.valvatia.testing.ScreenDriver
import com.valvatia.testing.ShadowArguments
import com.valvatia.testing.TestPromise
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

/** Fail / manual review, no internet, progress overlay, pending and resume, through the RN module. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowArguments::class])
class ReviewScreensTest {
    private val sdk = IdentitySdk()
    private val app = sdk.app
    private val context = sdk.context
    private val module = sdk.module
    /**
     * Shadow of the system ConnectivityManager; setting its active network is how the tests go
     * offline and back online.
     */
    private val network = shadowOf(app.getSystemService(ConnectivityManager::class.java))

    /** Starts the production wallet and resolves a scope request for the credential [id]. */
    private fun resolve(id: String): String {
        // "dev" is started with no demo mode, so the wallet is not the demo one.
        sdk.start("dev")
        return sdk.resolve(id)
    }

    /**
     * Back opens a confirmation dialog, and its positive button confirms, so the flow ends as
     * cancelled.
     */
    private fun leave(screen: SsnActivity) {
        screen.onBackPressed()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
    }

    @After
    fun tearDown() = sdk.close()

    @Test
    fun `manual review rechecks the status, writes to support, and closes once the review is done`() {
        sdk.start("demo", "RESUME_MANUAL_REVIEW_STILL_BUSY")
        // The email passed here is the one the support mail must quote.
        val promise = TestPromise().also { module.asyncResume("credential-1", "idv", "credentialRequestId", "jane@example.com", it) }
        val fail = ScreenDriver.nextActivity<FailActivity>()
        ScreenDriver.idle()
        // While the review is busy, the pending image is shown and the submit button is hidden.
        assertEquals(View.VISIBLE, fail.findViewById<View>(R.id.pendingImageView).visibility)
        assertEquals(View.GONE, fail.findViewById<View>(R.id.submitButton).visibility)

        fail.findViewById<View>(R.id.contactSupportButton).performClick()
        // The support button starts a chooser that wraps an ACTION_SEND intent, read back from its
        // EXTRA_INTENT.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("email: jane@example.com\n"))

        val lastChecked = fail.findViewById<TextView>(R.id.lastCheckedTimeText)
        val before = lastChecked.text.toString()
        // At least a second passes, so the refreshed check time differs from the one shown.
        Thread.sleep(1100)
        fail.findViewById<View>(R.id.checkStatusButton).performClick()
        ScreenDriver.waitFor { lastChecked.text.toString() != before }
        // A check that still finds the review busy only updates the time and keeps the screen
        // open.
        assertFalse(fail.isFinishing)

        // The reviewer accepts the document: the next check closes the screen and the resume ends.
        val wallet = LocalKoinContext.koin.get<FlowManager>().credentialWalletLogic.credentialWalletSync
        (wallet as DemoCredentialWalletSyncImplementation).cwDemoMode = CWDemoMode.RESUME_MANUAL_REVIEW_COMPLETE
        // This check reads the complete mode just set on the demo wallet.
        fail.findViewById<View>(R.id.checkStatusButton).performClick()
        assertEquals("SUCCESS", sdk.settled(promise).getString("resultType"))
        assertTrue(fail.isFinishing)
    }

    @Test
    fun `a failed process lists readable reasons and its continue ends the resume as cancelled`() {
        sdk.start("demo", "FATAL_FAILURE")
        val promise = TestPromise().also { module.asyncResume("credential-1", "idv", "credentialRequestId", "", it) }
        val fail = ScreenDriver.nextActivity<FailActivity>()
        val reasons = fail.findViewById<LinearLayout>(R.id.failReasonsView)
        // The fatal failure lists exactly one reason, shown with the generic error text.
        assertEquals(1, reasons.childCount)
        assertEquals(fail.getString(R.string.error_generic), reasons.getChildAt(0).findViewById<TextView>(R.id.label).text.toString())
        val submit = fail.findViewById<TextView>(R.id.submitButton)
        assertEquals(fail.getString(R.string.button_continue), submit.text.toString())
        submit.performClick()
        // Continue on a failed process settles the resume as CANCELLED, not as an error.
        assertEquals("CANCELLED", sdk.settled(promise).getString("resultType"))
    }

    @Test
    fun `offline, retry keeps the no internet screen until the network is back, then the flow goes on`() {
        // With no active network, sdk.reply's start and resolve run first, and the reply then
        // opens the no internet screen.
        network.setActiveNetworkInfo(null)
        val promise = sdk.reply(SSN)
        val offline = ScreenDriver.nextActivity<NoInternetActivity>()
        offline.findViewById<View>(R.id.retryButton).performClick()
        // Retrying while still offline only shows the description as a toast and keeps the screen.
        assertEquals(offline.getString(R.string.no_internet_description), ShadowToast.getTextOfLatestToast())
        assertFalse(offline.isFinishing)

        // A connected Wi-Fi network, so the next retry sees the network back.
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        offline.findViewById<View>(R.id.retryButton).performClick()
        // Once online, retry closes the screen and the flow goes on to the SSN screen; leaving
        // that screen cancels the reply.
        assertTrue(offline.isFinishing)
        leave(ScreenDriver.nextActivity<SsnActivity>())
        assertEquals("CANCELLED", sdk.settled(promise).getString("resultType"))
    }

    @Test
    fun `resume finishes the credential whose first reply was left at its screen`() {
        // A first reply, with no promise, that is left at the SSN screen.
        module.reply(resolve(SSN), "", false)
        leave(ScreenDriver.nextActivity<SsnActivity>())
        ScreenDriver.waitFor { context.event("onCancelled") != null }
        // The first "id" value in the stored requests JSON is taken as the request that the
        // cancelled reply left behind.
        val request = Regex(""""id":"([^"]+)"""").find(sdk.storage.getItem("CREDENTIALS_requests").data!!)!!.groupValues[1]

        // Resume is given the same credential and that request id.
        val promise = TestPromise().also { module.asyncResume(SSN, "", request, "", it) }
        val ssn = ScreenDriver.nextActivity<SsnActivity>()
        ssn.findViewById<VerificationCodeEntryView>(R.id.ssnEntryView).setText("123456789")
        ssn.findViewById<View>(R.id.submitButton).performClick()
        assertEquals("SUCCESS", sdk.settled(promise).getString("resultType"))
        val listed = TestPromise().also { module.asyncListCredentials("""{"identifier":"$SSN"}""", it) }
        ScreenDriver.waitFor { listed.isSettled }
        // The listed credential carries the request id, so resume completed the existing request
        // rather than starting another.
        assertTrue((listed.value as String).contains(""""id":"$request""""))
    }

    /** The selfie a former enrolment left in the store; its Liveness step is verified on the overlay. */
    private fun replyWithStoredSelfie(allowClosing: Boolean, promise: TestPromise?): ProgressActivity {
        sdk.storage.apply { setItem("PLATFORM_SELFIE_MD5", "md5-1"); setItem("PLATFORM_SELFIE_SHA256", "sha-1") }
        val id = resolve(UCAName_Liveness)
        // With no promise, the plain reply is used, and the outcome is seen only through events.
        if (promise == null) module.reply(id, "", allowClosing) else module.asyncReply(id, "", allowClosing, promise)
        val progress = ScreenDriver.nextActivity<ProgressActivity>()
        val title = progress.findViewById<TextView>(R.id.progressTitle)
        // Waits until the overlay shows the loading title, that is, the selfie verification has
        // begun.
        ScreenDriver.waitFor(20) { title.text.toString() == progress.getString(R.string.loading_title) }
        return progress
    }

    @Test
    fun `the overlay shows the verification without a close button unless closing is allowed`() {
        val promise = TestPromise()
        val progress = replyWithStoredSelfie(false, promise)
        // With allowClosing false, the overlay has no close button.
        assertEquals(View.GONE, progress.findViewById<View>(R.id.progressClose).visibility)
        val title = progress.findViewById<TextView>(R.id.progressTitle)
        // The title then turns to the success text once verification passes.
        ScreenDriver.waitFor(20) { title.text.toString() == progress.getString(R.string.success_title) }
        val result = sdk.settled(promise)
        assertEquals("SUCCESS", result.getString("resultType"))
        assertEquals("sr-1", result.getString("transactionIdentifier"))
    }

    @Test
    fun `closing the overlay while the selfie is verified ends the reply as pending`() {
        val progress = replyWithStoredSelfie(true, null)
        val close = progress.findViewById<View>(R.id.progressClose)
        // With allowClosing true, the close button is shown.
        assertEquals(View.VISIBLE, close.visibility)
        close.performClick()
        // Closing during verification emits the pending event, finishes the overlay and reports
        // neither success nor error.
        ScreenDriver.waitFor { context.event("onVerificationPending") != null }
        assertTrue(progress.isFinishing)
        assertTrue(context.eventNames().none { it == "onSuccess" || it == "onError" })
    }

    companion object {
        private const val SSN = "credential-cvc:SocialSecurity-v1"
        // The engine gives an item of no known credential type one UCA of the item's name.
        private const val UCAName_Liveness = "cvc:S3Ref:selfie"
    }
}
