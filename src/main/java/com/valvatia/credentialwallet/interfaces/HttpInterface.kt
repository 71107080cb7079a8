/*
 * Declares two ways to issue an HTTP request. The first reports through progress, error and
 * success callbacks, where the success map may be null. The second takes a unique string and
 * returns nothing.
 */
package com.valvatia.credentialwallet.interfaces

import java.util.HashMap

interface HttpInterface {
    fun request(
        url: String,
        method: RequestMethod,
        headers: HashMap<String, String>,
        queryParameters: HashMap<String, String>,
        body: String,
        onProgress: (onProgressResponse: OnProgressResponse) -> Unit,
        onError: (error: HashMap<String, Any>) -> Unit,
        onSuccess: (HashMap<String, Any>?) -> Unit
    )

    fun request(
        unique: String,
        url: String,
        method: RequestMethod,
        headers: HashMap<String, String>,
        queryParameters: HashMap<String, String>,
        body: String
    )
}
