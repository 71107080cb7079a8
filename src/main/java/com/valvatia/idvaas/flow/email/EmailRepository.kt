/*
 * Holds the email step's observable state and sends the email off the main thread. submitEmail
 * shows progress, calls sendEmail on the io context, then switches to main to hide progress, store
 * the email and publish the result as a one-shot event.
 */
package com.valvatia.idvaas.flow.email

import androidx.lifecycle.MutableLiveData
import com.valvatia.credentialwalletsdk.UCAName
import com.valvatia.idvaas.shared.CoroutineContextProvider
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.ui.ViewModelEvent
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class EmailRepository(
    private val emailFlowLogic: EmailFlowLogic,
    private val coroutinesContextProvider: CoroutineContextProvider
) {

    val showProgress = MutableLiveData<Boolean>()
    val emailLiveData = MutableLiveData<String>()
    val submitEmailCompleteEvent = MutableLiveData<ViewModelEvent<Result<Unit, InternalSDKError>>>()

    /**
     * Both defaults are posted through the main context because LiveData's value setter must run
     * on the main thread, so they may land after construction returns.
     */
    init {
        GlobalScope.launch(coroutinesContextProvider.main) { showProgress.value = false }
        GlobalScope.launch(coroutinesContextProvider.main) { emailLiveData.value = null }
    }

    fun clearEmail() {
        emailLiveData.value = null
    }

    fun submitEmail(ucaName: UCAName, email: String) {
        // Set directly, so callers must already be on the main thread.
        showProgress.value = true
        GlobalScope.launch(coroutinesContextProvider.io) {
            val result = emailFlowLogic.sendEmail(ucaName, email)
            GlobalScope.launch(coroutinesContextProvider.main) {
                showProgress.value = false
                // Stored whatever the result, including a failed send.
                emailLiveData.value = email
                submitEmailCompleteEvent.value = ViewModelEvent(result)
            }
        }
    }
}
