/*
 * Sends HTTP calls for HttpInterface through OkHttp, building a new client per call with 60-second
 * timeouts, the given certificate pinner, and body logging only when isDebug is set. Both request
 * overloads go through requestImpl, and the callback overload runs it on contextPool.io.
 * requestImpl adds query parameters, builds a JSON body or a decoded base64 binary body depending
 * on the Content-Type header, adds the cached HeaderCache headers, and executes the call
 * synchronously. HeaderCache.externalId is shared state: each request reads it, and any response
 * carrying X-External-ID overwrites it. Each handled outcome sends a timed Analytics event.
 */
package com.valvatia.credentialwalletsdk

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.util.Base64

import com.valvatia.credentialwallet.interfaces.HttpInterface
import com.valvatia.credentialwallet.interfaces.OnProgressResponse
import com.valvatia.credentialwallet.interfaces.RequestMethod
import com.valvatia.idvaas.shared.CoroutineContextProvider
import com.valvatia.idvaas.shared.HeaderCache
import com.valvatia.idvaas.shared.util.Analytics
import com.valvatia.idvaas.shared.util.JsonHelper
import com.valvatia.idvaas.shared.util.getOkHttpClientBuilder

import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import okhttp3.CertificatePinner
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor

import timber.log.Timber

class HttpImplementation(
    val context: Context,
    private val isDebug: Boolean,
    private val certificatePinner: CertificatePinner,
    private val contextPool: CoroutineContextProvider = CoroutineContextProvider()
) : HttpInterface {
    companion object {
        // Unquotes nested JSON objects/arrays that were serialized as escaped strings
        fun trimEscapingChars(input: String): String {
            // Escapes must be removed first so the quotes around a nested object end up next to
            // its braces, e.g. {"a":"{\"b\":1}"} becomes {"a":"{"b":1}"}, then {"a":{"b":1}"},
            // then {"a":{"b":1}}.
            return input
                .replace("\\\"", "\"")
                .replace("\"{", "{")
                .replace("}\"", "}")
                .replace("\"[", "[")
                .replace("]\"", "]")
        }
    }
    /**
     * Put in the "type" entry only when execute throws an IOException.
     */
    private val NO_NETWORK_CONNECTION_ERROR = "NO_NETWORK_CONNECTION_ERROR"

    /**
     * Runs synchronously on the caller's thread and passes no callbacks, so its only effects are
     * the Analytics event and any HeaderCache update.
     */
    override fun request(
        unique: String,
        url: String,
        method: RequestMethod,
        headers: HashMap<String, String>,
        queryParameters: HashMap<String, String>,
        body: String
    ) {
        requestImpl(url, method, headers, queryParameters, body)
    }

    override fun request(
        url: String,
        method: RequestMethod,
        headers: HashMap<String, String>,
        queryParameters: HashMap<String, String>,
        body: String,
        onProgress: (OnProgressResponse) -> Unit,
        onError: (HashMap<String, Any>) -> Unit,
        onSuccess: (HashMap<String, Any>?) -> Unit
    ) {
        // Returns at once, and the blocking execute in requestImpl runs on the IO context, where
        // the callbacks are also invoked.
        GlobalScope.launch(contextPool.io) {
            async {
                requestImpl(url, method, headers, queryParameters, body, onProgress, onError, onSuccess)
            }
        }
    }

    private fun requestImpl(
        url: String,
        method: RequestMethod,
        headers: HashMap<String, String>,
        queryParameters: HashMap<String, String>,
        postData: String,
        onProgress: ((OnProgressResponse) -> Unit)? = null,
        onError: ((HashMap<String, Any>) -> Unit)? = null,
        onSuccess: ((HashMap<String, Any>?) -> Unit)? = null
    ) {

        // Start time in nanoseconds, sent with the end time in every Analytics event below.
        val before = System.nanoTime()

        val logging = HttpLoggingInterceptor()
        logging.level = if (isDebug) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE


        // With retries off, a failed connection reaches the IOException handler below instead of
        // being retried silently.
        val builder = getOkHttpClientBuilder()
            .retryOnConnectionFailure(false)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .certificatePinner(certificatePinner)
            .addInterceptor(logging)

        val client = builder.build()
        val requestBuilder = Request.Builder()

        // toHttpUrlOrNull gives null for a malformed or non-http(s) URL, and the safe calls then
        // skip every query parameter.
        val httpUrlBuilder = url.toHttpUrlOrNull()?.newBuilder()
        queryParameters.forEach { (key, value) ->
            httpUrlBuilder?.addQueryParameter(key, value)
        }

        try {
            // The !! turns that null into a NullPointerException, reported as an error map whose
            // only key is "error", with no statusCode.
            val httpUrl = httpUrlBuilder?.build()!!
            requestBuilder.url(httpUrl)

        } catch (ex: NullPointerException) {
            val errorInfo = HashMap<String, Any>()
            errorInfo["error"] = ex.toString()
            Analytics.sendNetworkEvent(before, System.nanoTime(), url, method.str, null, ex.toString())
            onError?.invoke(errorInfo)
            return
        }


        // An empty postData sends no body at all.
        val requestBody = if (!postData.isNullOrEmpty()) {
            val json = JsonHelper.parse(postData)

            // The key must be exactly "Content-Type", and any other spelling or casing falls into
            // the JSON branch.
            when (headers["Content-Type"]) {
                // Binary uploads carry a data URI in "base64Encoded"; only the payload after the prefix is sent
                "binary/octet-stream" -> {
                    // "data:image/png;base64,AAAA" yields "AAAA", and text without the marker is
                    // used whole. A missing key gives "", which decodes to an empty body.
                    val base64encoded = json?.get("base64Encoded")?.asString?.split(";base64,")?.last() ?: ""
                    // The empty media type parses to null, so the body has no type of its own, and
                    // only a caller-supplied Content-Type header is sent.
                    Base64.decode(base64encoded, Base64.NO_WRAP).toRequestBody("".toMediaTypeOrNull())
                }

                else -> {
                    val postedData = trimEscapingChars(json.toString())
                    postedData.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                }
            }

        } else null

        // OkHttp refuses a body on GET or HEAD and requires one for POST, PUT and PATCH, so
        // postData must fit the method.
        requestBuilder.method(method.str, requestBody)

        // addHeader appends, so a caller header with one of the two cached names is sent next to
        // the cached value.
        headers.forEach { (key, value) ->
            requestBuilder.addHeader(key, value)
        }
        requestBuilder.addHeader("X-External-ID", HeaderCache.externalId)
        requestBuilder.addHeader("X-Civic-FlowId", HeaderCache.flowId)

        val request = requestBuilder.build()

        val response = try {
            // Timeouts, DNS and connection failures, and a pinning mismatch
            // (SSLPeerUnverifiedException) all throw IOException, so all of them are tagged
            // NO_NETWORK_CONNECTION_ERROR.
            client.newCall(request).execute()
        } catch (ex: IOException) {
            Timber.e(ex)
            val errorMap = HashMap<String, Any>()
            errorMap["error"] = ex.toString()
            errorMap["type"] = NO_NETWORK_CONNECTION_ERROR
            errorMap["connection"] = getConnectionType(context)
            Analytics.sendNetworkEvent(before, System.nanoTime(), url, method.str, null, ex.toString())
            onError?.invoke(errorMap)
            return
        }

        try {
            val responseMap = HashMap<String, Any>()
            // OkHttp does not throw on 4xx or 5xx, so those codes arrive here as normal responses.
            val code = response.code
            responseMap["statusCode"] = code
            val body = response.body
            val contentType = response.header("Content-Type")
            val externalId = response.headers["X-External-ID"]
            if (externalId != null) {
                HeaderCache.externalId = externalId
            }
            if (contentType != null) {
                responseMap["contentType"] = contentType
            }
            // string() reads the whole body into memory, and it must finish before close releases
            // the connection.
            var responseBody = body?.string()
            response.close()
            // The map cannot hold null, so a 204 or empty body is stored as the text "null".
            if (code == 204 || responseBody.isNullOrEmpty()) {
                responseMap["body"] = "null"
            } else {
                responseMap["body"] = responseBody
            }

            Analytics.sendNetworkEvent(before, System.nanoTime(), url, method.str, code)
            // A 404 goes to onError with statusCode 404 and the body, while a 3xx below 400 goes
            // to onSuccess.
            if (code >= 400) {
                onError?.invoke(responseMap)
            } else {
                onSuccess?.invoke(responseMap)
            }

        } catch (ex: Exception) {
            // A failure while reading the response gives only an "error" entry, and Analytics gets
            // ex.message instead of toString.
            val errorMap = HashMap<String, Any>()
            errorMap["error"] = ex.toString()
            onError?.invoke(errorMap)
            Analytics.sendNetworkEvent(before, System.nanoTime(), url, method.str, null, ex.message)
        }
    }

    /**
     * Returns "NO INTERNET" when there is no manager, no active network, or no listed transport.
     */
    private fun getConnectionType(context: Context): String {
        var result = "NO INTERNET"
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cm?.run {
                cm.getNetworkCapabilities(cm.activeNetwork)?.run {
                    // For example, "WIFI 5000 up/20000 down (Kbps)".
                    val bandwidths = "${linkUpstreamBandwidthKbps} up/${linkDownstreamBandwidthKbps} down (Kbps)"
                    result = when {
                        // The first match wins, in the order Wi-Fi, cellular, VPN.
                        hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI $bandwidths"
                        hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "MOBILE DATA $bandwidths"
                        hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> "VPN $bandwidths"
                        else -> result
                    }
                }
            }
        } else {
            cm?.run {
                cm.activeNetworkInfo?.run {
                    result = when (type) {
                        ConnectivityManager.TYPE_WIFI -> "WIFI"
                        ConnectivityManager.TYPE_MOBILE -> "MOBILE DATA"
                        ConnectivityManager.TYPE_VPN -> "VPN"
                        else -> result
                    }
                }
            }
        }
        return result
    }

}
