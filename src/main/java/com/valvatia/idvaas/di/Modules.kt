/*
 * Builds the Koin dependency graph for the identity flows. getModules returns the feature modules
 * from getAllModules, then a base module that captures the caller's storage, logger, launch mode
 * and places client, then one module chosen by LaunchMode that also receives the client key. One
 * FlowManager single is exposed as ProgressProvider and under each flow-logic interface registered
 * here, and each flow callback is read from the FlowProvider single, so all screens act on shared
 * flow objects. The remaining functions build Android system services, SIP and connectivity back
 * ends, the HTTP client and the credential wallet sync, picking demo or network versions per mode.
 */
package com.valvatia.idvaas.di

import android.content.Context
import android.net.ConnectivityManager
import android.preference.PreferenceManager
import android.telephony.TelephonyManager
import android.view.inputmethod.InputMethodManager
import com.valvatia.aws.AWSDownloader
import com.valvatia.connectivity.ConnectivityChecker
import com.valvatia.connectivity.ConnectivityCheckerImplementation
import com.valvatia.connectivity.DemoConnectivityCheckerImplementation
import com.valvatia.credentialwallet.interfaces.HttpInterface
import com.valvatia.credentialwallet.interfaces.LoggingInterface
import com.valvatia.credentialwallet.interfaces.StorageInterface
import com.valvatia.credentialwalletsdk.CWDemoMode
import com.valvatia.credentialwalletsdk.CredentialWalletSync
import com.valvatia.credentialwalletsdk.CredentialWalletSyncImplementation
import com.valvatia.credentialwalletsdk.HttpImplementation
import com.valvatia.credentialwalletsdk.demo.DemoCredentialWalletSyncImplementation
import com.valvatia.idvaas.LaunchMode
import com.valvatia.idvaas.flow.CredentialWalletLogic
import com.valvatia.idvaas.flow.FlowManager
import com.valvatia.idvaas.flow.FlowProvider
import com.valvatia.idvaas.flow.ProgressProvider
import com.valvatia.idvaas.flow.address.AddressFlowCallback
import com.valvatia.idvaas.flow.confirm.ConfirmFlowCallback
import com.valvatia.idvaas.flow.document.DocumentFlowCallback
import com.valvatia.idvaas.flow.document.DocumentFlowLogic
import com.valvatia.idvaas.flow.email.EmailFlowCallback
import com.valvatia.idvaas.flow.email.EmailFlowLogic
import com.valvatia.idvaas.flow.fail.ErrorProcessingFlowCallback
import com.valvatia.idvaas.flow.fail.ErrorProcessingFlowLogic
import com.valvatia.idvaas.flow.healthconnect.HealthConnectFlowCallback
import com.valvatia.idvaas.flow.liveid.LiveIdFlowCallback
import com.valvatia.idvaas.flow.liveid.LiveIdFlowLogic
import com.valvatia.idvaas.flow.liveness.LivenessCheckProvider
import com.valvatia.idvaas.flow.liveness.LivenessFlowCallback
import com.valvatia.idvaas.flow.liveness.LivenessFlowLogic
import com.valvatia.idvaas.flow.nointernet.NoInternetFlowCallback
import com.valvatia.idvaas.flow.phone.PhoneNumberFlowCallback
import com.valvatia.idvaas.flow.phone.PhoneNumberFlowLogic
import com.valvatia.idvaas.flow.ssn.SsnFlowCallback
import com.valvatia.idvaas.flow.verification.VerificationCodeFlowCallback
import com.valvatia.idvaas.flow.verification.VerificationCodeFlowLogic
import com.valvatia.idvaas.places.PlacesClientProvider
import com.valvatia.idvaas.service.sip.DemoSipImplementation
import com.valvatia.idvaas.service.sip.SipProvider
import com.valvatia.idvaas.service.sip.SipRetrofit
import com.valvatia.idvaas.service.sip.SipService
import com.valvatia.idvaas.service.sip.SipServiceImplementation
import com.valvatia.idvaas.shared.CoroutineContextProvider
import com.valvatia.ignitev2.orchestrator.Orchestrator
import com.valvatia.ignitev2.orchestrator.modules.ModuleManager
import com.valvatia.ignitev2.orchestrator.modules.sip.SipModule
import com.valvatia.ignitev2.orchestrator.modules.sip.networking.SipModuleService
import com.valvatia.ignitev2.orchestrator.modules.sip.networking.SipModuleServiceImplementation
import com.valvatia.ignitev2.orchestrator.modules.sip.networking.SipModuleServiceProvider
import com.valvatia.ignitev2.orchestrator.modules.storage.VerificationStore
import com.valvatia.ignitev2.orchestrator.modules.verification.VerificationModule
import com.google.android.libraries.places.api.net.PlacesClient
import okhttp3.CertificatePinner
import org.koin.core.module.Module
import org.koin.dsl.module
import com.valvatia.idvaas.flow.verification.VerificationCodeRepository
import com.valvatia.idvaas.flow.verification.VerificationCodeViewModel
import org.koin.androidx.viewmodel.dsl.viewModel

/**
 * Logic and callback are factories, so each root-level get() runs VerificationCodeLogicFactory or
 * VerificationCodeCallbackFactory again. The repository is one shared instance for the app. The
 * ViewModel is created through Koin's ViewModel support and kept by its owner's ViewModelStore.
 */
private val verificationCodeModule = module {
    factory<VerificationCodeFlowLogic>(definition = VerificationCodeLogicFactory)
    factory<VerificationCodeFlowCallback>(definition = VerificationCodeCallbackFactory)

    single{ VerificationCodeRepository(get(), get()) }

    viewModel { VerificationCodeViewModel(get(), get()) }

}

/**
 * Returns the feature modules shared by every launch mode; getModules places them before its
 * per-call base and launch-mode modules.
 */
fun getAllModules(): List<Module> {
    return listOf(
        getAndroidModule(),
        getCoroutinesModule(),
        getLoadingModule(),
        getDocumentModule(),
        getHealthConnectModule(),
        getLivenessModule(),
        getLiveIdModule(),
        getPhoneNumberModule(),
        getVerificationCodeModule(),
        getEmailModule(),
        getSsnModule(),
        getAddressModule(),
        getConfirmModule(),
        getFailModule(),
        getNoInternetModule()
    )
}

/**
 * Each scope<T> block is keyed by the type T. Its scoped definitions are created once per scope
 * opened with that key, reused inside it and released when the scope closes. A get() made inside
 * the scope falls back to root definitions such as FlowManager and FlowProvider.
 */
fun getAndroidModule() = module {
    // FlowManager is declared in the base module built by getModules; this single is that same
    // object seen as a ProgressProvider.
    single { provideProgressProvider(get()) }
    single { CoroutineContextProvider() }
    single { provideTelephonyManager(get()) }
    single { provideInputMethodManager(get()) }
    single { provideConnectivityManager(get()) }
    single { provideConnectivityChecker(get()) }
    single { provideHttpInterface(get(), get()) }

    // The callback is a property of the FlowProvider single and the logic is the FlowManager
    // single itself, so closing this scope only drops the scope's references and leaves both
    // shared objects intact.
    scope<DocumentFlowCallback> {
        scoped { provideDocumentFlowCallback(get()) }
        scoped { provideDocumentFlowLogic(get()) }
    }

    // The health connect, SSN, address, confirm and no-internet scopes register a callback and no
    // logic.
    scope<HealthConnectFlowCallback> {
        scoped { provideHealthConnectFlowCallback(get()) }
    }

    scope<SsnFlowCallback> {
        scoped { provideSsnFlowCallback(get()) }
    }

    scope<AddressFlowCallback> {
        scoped { provideAddressFlowCallback(get()) }
    }

    scope<LivenessFlowCallback> {
        scoped { provideLivenessFlowCallback(get()) }
        scoped { provideLivenessLogic(get()) }
    }

    scope<LiveIdFlowCallback> {
        scoped { provideLiveIdFlowCallback(get()) }
        scoped { provideLiveIdLogic(get()) }
    }

    scope<ErrorProcessingFlowCallback> {
        scoped { provideErrorProcessingFlowCallback(get()) }
        scoped { provideErrorProcessingFlowLogic(get()) }
    }

    scope<PhoneNumberFlowCallback> {
        scoped { providePhoneNumberFlowCallback(get()) }
        scoped { providePhoneFlowLogic(get()) }
    }

    scope<VerificationCodeFlowCallback> {
        scoped { provideVerificationCodeFlowCallback(get()) }
        // Inside this scope, this scoped FlowManager shadows the root factory from
        // verificationCodeModule; a get() on the root still runs VerificationCodeLogicFactory.
        scoped { provideVerificationCodeFlowLogic(get()) }
    }

    scope<EmailFlowCallback> {
        scoped { provideEmailFlowCallback(get()) }
        scoped { provideEmailFlowLogic(get()) }
    }

    scope<ConfirmFlowCallback> {
        scoped { provideConfirmFlowCallback(get()) }
    }
    scope<NoInternetFlowCallback> {
        scoped { provideNoInternetFlowCallback(get()) }
    }
}

fun getCoroutinesModule() = coroutinesModule

fun getVerificationCodeModule() = verificationCodeModule

/**
 * Builds a new Module on every call by running LoadingModuleDefinition against it. The liveness,
 * live ID, health connect and fail getters work the same way, while the other getters return a
 * named top-level module.
 */
fun getLoadingModule() = module { LoadingModuleDefinition(this) }

fun getEmailModule() = emailModule

fun getPhoneNumberModule() = phoneNumberModule

fun getLivenessModule() = module { LivenessModuleDefinition(this) }

/**
 * Here the definition object itself is the module's declaration block instead of being called
 * inside a lambda; both forms run it once against the new Module.
 */
fun getLiveIdModule() = module(moduleDeclaration = LiveIdModuleDefinition)

fun getConfirmModule() = confirmModule

fun getDocumentModule() = documentModule
fun getHealthConnectModule() = module(moduleDeclaration = HealthConnectModuleDefinition)

fun getFailModule() = module { FailModuleConfig(this) }

fun getNoInternetModule() = noInternetModule

fun getAddressModule() = addressModule

fun getSsnModule() = ssnModule




/**
 * Assembles the full list to load for one session: the shared feature modules, a base module built
 * from these arguments and a launch-mode module. clientKey is used only by the
 * CredentialWalletLogic definitions, and loggerInterface and placesClient default to null.
 */
fun getModules(
    launchMode: LaunchMode,
    storageInterface: StorageInterface?,
    loggerInterface: LoggingInterface? = null,
    clientKey: String,
    placesClient: PlacesClient? = null
): List<Module> {
    val modules = ArrayList<Module>()
    modules.addAll(getAllModules())

    // FlowManager, SipModule, VerificationModule, VerificationStore, ModuleManager and
    // Orchestrator are singles, so one instance of each serves the whole Koin session.
    // HttpInterface here is a factory, so it is rebuilt on every get().
    val baseModule = module {
        single<StorageInterface?> { storageInterface }
        single { launchMode }
        single<LoggingInterface?> { loggerInterface }
        // Definitions passed by name, such as LivenessCheckProviderDefinition, must have Koin's
        // definition shape: a function on Scope that takes the parameters holder and returns the
        // instance.
        single<LivenessCheckProvider>(definition = LivenessCheckProviderDefinition)
        // PlacesClientProviderDefinition is invoked here, while getModules runs, so the
        // placesClient argument is fixed into the definition it returns.
        single<PlacesClientProvider>(definition = PlacesClientProviderDefinition(placesClient))
        single<FlowManager>(definition = FlowManagerDefinition)
        factory<HttpInterface> { provideHttpInterface(get(), get()) }
        // The provider itself is a single, but its sipModuleService getter builds a new service on
        // every read; see provideSipModuleProvider.
        single<SipModuleServiceProvider> { provideSipModuleProvider() }
        single<SipModule>(definition = SipModuleDefinition)
        single<VerificationModule>(definition = VerificationModuleFactory)
        single<VerificationStore>(definition = VerificationStoreDefinition)
        single<ModuleManager>(definition = ModuleManagerDefinition)
        single<Orchestrator>(definition = OrchestratorDefinition)
    }
    modules.add(baseModule)


    // Only LOCAL_DEMO swaps in the demo wallet logic and sync. LOCAL_TEST and LOCAL_PROXY keep the
    // real wallet but use the demo SIP and connectivity checker. TEST, INTERNAL and PROD differ only
    // in the wallet's environment: DEV, PREPROD and PROD.
    val launchModeModule = when (launchMode) {
        LaunchMode.LOCAL_TEST -> {
            module {
                // DevCredentialWalletLogic(clientKey) runs once while the module is built and
                // returns the definition; as a factory, each get() of CredentialWalletLogic then
                // runs that definition again.
                factory<CredentialWalletLogic>(definition = DevCredentialWalletLogic(clientKey))
                factory<CredentialWalletSync> { provideCredentialWalletSync(get()) }
                single<SipProvider> { provideDemoSipProvider() }

                single<ConnectivityChecker> { provideDemoConnectivityCheckerService() }
                single<AWSDownloader>(definition = AWSDownloaderDefinition)
                single<FlowProvider>(definition = FlowProviderDefinition)

            }
        }

        LaunchMode.LOCAL_DEMO -> {
            module {
                factory<CredentialWalletLogic>(definition = DemoCredentialWalletLogicFactory(clientKey))
                // As a factory, the demo sync rereads the demo mode and keys from shared
                // preferences on each resolution, so changed preferences take effect on the next
                // get().
                factory<CredentialWalletSync> { getDemoCredentialWalletSync(get()) }
                single<SipProvider> { provideDemoSipProvider() }

                single<ConnectivityChecker> { provideDemoConnectivityCheckerService() }
                single<AWSDownloader>(definition = AWSDownloaderDefinition)
                single<FlowProvider>(definition = FlowProviderDefinition)
            }
        }

        LaunchMode.LOCAL_PROXY -> {
            module {
                factory<CredentialWalletLogic>(definition = ProxyCredentialWalletLogicFactory(clientKey))
                factory<CredentialWalletSync> { provideCredentialWalletSync(get()) }
                single<SipProvider> { provideDemoSipProvider() }
                single<ConnectivityChecker> { provideDemoConnectivityCheckerService() }
                single<AWSDownloader>(definition = AWSDownloaderDefinition)
                single<FlowProvider>(definition = FlowProviderDefinition)
            }
        }

        // In TEST, INTERNAL and PROD, the checker wraps the ConnectivityManager single from
        // getAndroidModule, and SIP services are built for whatever URL they are given.
        LaunchMode.TEST -> {
            module {
                factory<CredentialWalletLogic>(definition = DevCredentialWalletLogic(clientKey))
                factory<CredentialWalletSync> { provideCredentialWalletSync(get()) }

                single<SipProvider> { provideSipProvider() }
                single<ConnectivityChecker> { provideConnectivityChecker(get()) }
                single<AWSDownloader>(definition = AWSDownloaderDefinition)
                single<FlowProvider>(definition = FlowProviderDefinition)

            }
        }

        LaunchMode.INTERNAL -> {
            module {
                factory<CredentialWalletLogic>(definition = PreprodCredentialWalletLogic(clientKey))
                factory<CredentialWalletSync> { provideCredentialWalletSync(get()) }

                single<SipProvider> { provideSipProvider() }
                single<ConnectivityChecker> { provideConnectivityChecker(get()) }
                single<AWSDownloader>(definition = AWSDownloaderDefinition)
                single<FlowProvider>(definition = FlowProviderDefinition)

            }
        }

        LaunchMode.PROD -> {
            module {
                factory<CredentialWalletLogic>(definition = ProdCredentialWalletLogic(clientKey))
                factory<CredentialWalletSync> { provideCredentialWalletSync(get()) }

                single<SipProvider> { provideSipProvider() }
                single<ConnectivityChecker> { provideConnectivityChecker(get()) }
                single<AWSDownloader>(definition = AWSDownloaderDefinition)
                single<FlowProvider>(definition = FlowProviderDefinition)

            }
        }
    }
    modules.add(launchModeModule)

    return modules
}

/**
 * Ignores the URL and returns a new DemoSipImplementation on every call, so in the local modes the
 * requested address has no effect.
 */
fun provideDemoSipProvider(): SipProvider {
    return object : SipProvider {
        override fun getSipService(url: String): SipService {
            return DemoSipImplementation()
        }
    }
}

/**
 * Each call wraps the Retrofit object that SipRetrofit.getSipRetrofit returns for that URL;
 * whether Retrofit objects are reused across calls is decided inside SipRetrofit.
 */
fun provideSipProvider(): SipProvider {
    return object : SipProvider {
        override fun getSipService(url: String): SipService {
            return SipServiceImplementation(SipRetrofit.getSipRetrofit(url))
        }
    }
}

/**
 * The getter has no backing field, so every read of sipModuleService creates a new
 * SipModuleServiceImplementation over a new getSipRetrofit call. Hold the returned service if one
 * instance must be reused.
 */
fun provideSipModuleProvider(): SipModuleServiceProvider {
    return object : SipModuleServiceProvider {
        override val sipModuleService: SipModuleService
            // Placeholder base URL
            get() = SipModuleServiceImplementation(
                com.valvatia.ignitev2.orchestrator.modules.sip.networking.SipRetrofit.getSipRetrofit("http://localhost/", null)
            )
    }
}

fun provideDemoConnectivityCheckerService(): ConnectivityChecker {
    return DemoConnectivityCheckerImplementation()
}

/**
 * FlowManager implements every logic interface returned below as well as ProgressProvider. Each of
 * these functions only narrows the type of the one FlowManager single, and none creates an object.
 */
fun provideLivenessLogic(flowManager: FlowManager): LivenessFlowLogic {
    return flowManager
}

fun provideLiveIdLogic(flowManager: FlowManager): LiveIdFlowLogic {
    return flowManager
}

fun provideErrorProcessingFlowLogic(flowManager: FlowManager): ErrorProcessingFlowLogic {
    return flowManager
}

fun provideDocumentFlowLogic(flowManager: FlowManager): DocumentFlowLogic {
    return flowManager
}

fun providePhoneFlowLogic(flowManager: FlowManager): PhoneNumberFlowLogic {
    return flowManager
}

fun provideVerificationCodeFlowLogic(flowManager: FlowManager): VerificationCodeFlowLogic {
    return flowManager
}

fun provideEmailFlowLogic(flowManager: FlowManager): EmailFlowLogic {
    return flowManager
}

fun provideProgressProvider(flowManager: FlowManager): ProgressProvider {
    return flowManager
}

/**
 * Each callback comes from a FlowProvider property. The scoped definitions call these functions
 * once per scope, so a scope keeps the value it read first even if the property later returns
 * another object.
 */
fun provideDocumentFlowCallback(flowProvider: FlowProvider): DocumentFlowCallback {
    return flowProvider.documentFlowCallback
}

fun provideHealthConnectFlowCallback(flowProvider: FlowProvider): HealthConnectFlowCallback {
    return flowProvider.healthConnectFlowCallback
}

fun providePhoneNumberFlowCallback(flowProvider: FlowProvider): PhoneNumberFlowCallback {
    return flowProvider.phoneNumberFlowCallback
}

fun provideVerificationCodeFlowCallback(flowProvider: FlowProvider): VerificationCodeFlowCallback {
    return flowProvider.verificationCodeFlowCallback
}

fun provideEmailFlowCallback(flowProvider: FlowProvider): EmailFlowCallback {
    return flowProvider.emailFlowCallback
}

fun provideSsnFlowCallback(flowProvider: FlowProvider): SsnFlowCallback {
    return flowProvider.ssnFlowCallback
}

internal fun provideLivenessFlowCallback(flowProvider: FlowProvider): LivenessFlowCallback {
    return flowProvider.livenessFlowCallback
}

fun provideLiveIdFlowCallback(flowProvider: FlowProvider): LiveIdFlowCallback {
    return flowProvider.liveIdFlowCallback
}

fun provideAddressFlowCallback(flowProvider: FlowProvider): AddressFlowCallback {
    return flowProvider.addressFlowCallback
}

internal fun provideConfirmFlowCallback(flowProvider: FlowProvider): ConfirmFlowCallback {
    return flowProvider.confirmFlowCallback
}


fun provideErrorProcessingFlowCallback(flowProvider: FlowProvider): ErrorProcessingFlowCallback {
    return flowProvider.errorProcessingFlowCallback
}

internal fun provideNoInternetFlowCallback(flowProvider: FlowProvider): NoInternetFlowCallback {
    return flowProvider.noInternetFlowCallback
}

/**
 * getSystemService returns null when the service is unavailable. The cast to a non-null type then
 * throws, which fails the Koin resolution that asked for it; the two functions below behave the
 * same way.
 */
fun provideTelephonyManager(context: Context): TelephonyManager {
    return (context.getSystemService(Context.TELEPHONY_SERVICE)) as TelephonyManager
}

fun provideInputMethodManager(context: Context): InputMethodManager {
    return (context.getSystemService(Context.INPUT_METHOD_SERVICE)) as InputMethodManager
}

fun provideConnectivityManager(context: Context): ConnectivityManager {
    return (context.getSystemService(Context.CONNECTIVITY_SERVICE)) as ConnectivityManager
}

/**
 * TEST, INTERNAL and PROD use this checker; the local modes use
 * DemoConnectivityCheckerImplementation from provideDemoConnectivityCheckerService instead.
 */
fun provideConnectivityChecker(
    connectivityManager: ConnectivityManager,
): ConnectivityChecker {
    return ConnectivityCheckerImplementation(connectivityManager)
}

/**
 * Builds a new HttpImplementation on each call, from the given Context and the shared
 * CoroutineContextProvider. The flag argument is false and OkHttp's CertificatePinner.DEFAULT is
 * the pinner.
 */
fun provideHttpInterface(
    context: Context,
    contextPool: CoroutineContextProvider
): HttpInterface {
    return HttpImplementation(
        context,
        false,
        CertificatePinner.DEFAULT,
        contextPool
    )
}

/**
 * Every launch mode except LOCAL_DEMO resolves CredentialWalletSync through this function.
 */
fun provideCredentialWalletSync(context: Context): CredentialWalletSync {
    return CredentialWalletSyncImplementation(context)
}

/**
 * Reads five strings from the default shared preferences on each call and passes them, in this
 * order, to the demo sync.
 */
fun getDemoCredentialWalletSync(context: Context): CredentialWalletSync {
    // valueOf throws IllegalArgumentException for any name that is not a CWDemoMode constant. An
    // absent DEMO_MODE key yields the empty default, which no constant matches, so it also ends at
    // EVERYTHING.
    val demoMode = try {
        CWDemoMode.valueOf(
            PreferenceManager.getDefaultSharedPreferences(context)
                .getString("DEMO_MODE", "")
                ?: ""
        )
    } catch (e: Exception) {
        // The catch covers any Exception. A DEMO_MODE value stored as a non-string type makes
        // getString throw ClassCastException, and that case also falls back here.
        CWDemoMode.EVERYTHING
    }

    val onfidoToken = PreferenceManager.getDefaultSharedPreferences(context)
        .getString("ONFIDO_API_TOKEN", "")
        ?: ""
    val onfidoMobileToken = PreferenceManager.getDefaultSharedPreferences(context)
        .getString("TEST_ONFIDO_MOBILE_API_TOKEN", "")
        ?: ""
    val zoomKey = PreferenceManager.getDefaultSharedPreferences(context)
        .getString("ZOOM_KEY", "")
        ?: ""
    val zoomKeyEnc = PreferenceManager.getDefaultSharedPreferences(context)
        .getString("ZOOM_ENCRYPTION_KEY", "")
        ?: ""
    return DemoCredentialWalletSyncImplementation(
        demoMode,
        onfidoToken,
        onfidoMobileToken,
        zoomKey,
        zoomKeyEnc
    )
}
