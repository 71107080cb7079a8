/*
 * Converts values between a LiquidPlayer JavaScript context and Kotlin model types in both
 * directions. Each fromJSObject companion extension turns the JSObject into a JSON string with
 * toJSON() and lets Gson build the model by reflection. Each toMap extension turns a model into a
 * read-only Map. Most do this through Jackson's ObjectMapper.convertValue, but a few instead parse
 * a JSON string property that the model carries. Every function creates its own Gson or
 * ObjectMapper, so no state is shared and the functions can be called in any order.
 */
package com.valvatia.credentialwallet.interfaces

import com.fasterxml.jackson.databind.ObjectMapper
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import org.liquidplayer.javascript.JSObject

// HumanReadableForm

fun HumanReadableForm.Companion.fromJSObject(jsObj: JSObject): List<HumanReadableForm> {
    // The anonymous TypeToken subclass keeps the generic List<HumanReadableForm> type at runtime.
    // With a plain class literal, Gson would fill the list with LinkedTreeMap objects instead of
    // HumanReadableForm elements.
    val listType = object : TypeToken<List<HumanReadableForm>>() {}.type
    return Gson().fromJson(jsObj.toJSON(), listType)
}

// UserIdentity

fun UserIdentity.Companion.fromJSObject(jsObj: JSObject): UserIdentity {
    // JSON that does not match the declared field types makes Gson throw a JsonSyntaxException,
    // and the same holds for every Gson-based reader in this file.
    return Gson().fromJson(jsObj.toJSON(), UserIdentity::class.java)
}

// CredentialWalletError

fun CredentialWalletError.Companion.fromJSObject(jsObj: JSObject): CredentialWalletError {
    // Gson skips the constructor's default, so a missing retryable is set to true here.
    val json = jsObj.toJSON()
    // The same JSON string is read twice: once into the model, and once as a tree. Only the tree
    // can tell a missing key from an explicit false.
    val error = Gson().fromJson(json, CredentialWalletError::class.java)
    // For example, {"retryable":false} keeps false, while {} is copied with retryable = true.
    // asJsonObject throws if the JSON is not an object.
    return if (JsonParser.parseString(json).asJsonObject.has("retryable")) error else error.copy(retryable = true)
}

// CredentialWalletInfo

fun CredentialWalletInfo.Companion.fromJSObject(jsObj: JSObject): CredentialWalletInfo {
    return Gson().fromJson(jsObj.toJSON(), CredentialWalletInfo::class.java)
}

// StorageResult

fun StorageResult.toMap(): Map<Any?, Any?> {
    // convertValue serializes the bean's properties through Jackson, so nested objects come back
    // as nested maps and lists rather than the original instances. The trailing toMap() copies the
    // result into a read-only Kotlin Map.
    return ObjectMapper().convertValue(this, MutableMap::class.java).toMap()
}

// CredentialWalletClientInfo

fun CredentialWalletClientInfo.toMap(): Map<Any?, Any?> {
    return ObjectMapper().convertValue(this, MutableMap::class.java).toMap()
}

// CredentialWalletOptions

fun CredentialWalletOptions.toMap(): Map<Any?, Any?> {
    return ObjectMapper().convertValue(this, MutableMap::class.java).toMap()
}

// CredentialWalletOptionsServerApi

fun CredentialWalletOptionsServerApi.toMap(): Map<Any?, Any?> {
    return ObjectMapper().convertValue(this, MutableMap::class.java).toMap()
}

// RequestVerifiableCredentialOptions

fun RequestVerifiableCredentialOptions.Companion.fromJSObject(jsObj: JSObject): RequestVerifiableCredentialOptions {
    // Only the realm property is read, and every other property of the JS object is ignored. A
    // missing realm becomes an empty string instead of failing.
    val realm = if (jsObj.hasProperty("realm")) {
        // property() returns a JSValue, and toString() renders that JS value as text, whatever its
        // JS type.
        jsObj.property("realm").toString()
    } else {
        ""
    }
    // The model is built through its Kotlin constructor here, unlike the Gson-based readers that
    // fill fields by reflection.
    return RequestVerifiableCredentialOptions(realm = realm)
}

/**
 * Uses the same Jackson conversion as StorageResult.toMap, so the keys follow Jackson's property
 * names for this class.
 */
fun RequestVerifiableCredentialOptions.toMap(): Map<Any?, Any?> {
    return ObjectMapper().convertValue(this, MutableMap::class.java).toMap()
}

// ValidationStep

fun ValidationStep.Companion.fromJSObject(jsObj: JSObject): ValidationStep {
    return Gson().fromJson(jsObj.toJSON(), ValidationStep::class.java)
}

/**
 * The map mirrors Jackson's view of the step, which can differ from the JSON that fromJSObject
 * above accepted.
 */
fun ValidationStep.toMap(): Map<Any?, Any?> {
    return ObjectMapper().convertValue(this, MutableMap::class.java).toMap()
}

// ListCredentialsOptions

fun ListCredentialsOptions.toMap(): Map<Any?, Any?> {
    return ObjectMapper().convertValue(this, MutableMap::class.java).toMap()
}

// ValidationStepPropertyValue

fun ValidationStepPropertyValue.Companion.fromJSObject(jsObj: JSObject): ValidationStepPropertyValue {
    return Gson().fromJson(jsObj.toJSON(), ValidationStepPropertyValue::class.java)
}

fun ValidationStepPropertyValue.toMap(): Map<Any?, Any?> {
    return ObjectMapper().convertValue(this, MutableMap::class.java).toMap()
}

// ValidationProcessUcaParameters

fun ValidationProcessUcaParameters.toMap(): Map<Any?, Any?> {
    return ObjectMapper().convertValue(this, MutableMap::class.java).toMap()
}

// ValidationProcessUcaValue

fun ValidationProcessUcaValue.toMap(): Map<Any?, Any?> {
    return ObjectMapper().convertValue(this, MutableMap::class.java).toMap()
}

// RequesterInfo

fun RequesterInfo.Companion.fromJSObject(jsObj: JSObject): RequesterInfo {
    return Gson().fromJson(jsObj.toJSON(), RequesterInfo::class.java)
}

fun RequesterInfo.toMap(): Map<Any?, Any?> {
    return ObjectMapper().convertValue(this, MutableMap::class.java).toMap()
}

// Channels

fun Channels.Companion.fromJSObject(jsObj: JSObject): Channels {
    return Gson().fromJson(jsObj.toJSON(), Channels::class.java)
}

fun Channels.toMap(): Map<Any?, Any?> {
    return ObjectMapper().convertValue(this, MutableMap::class.java).toMap()
}

// UnresolvedScopeRequest

fun UnresolvedScopeRequest.Companion.fromJSObject(jsObj: JSObject): UnresolvedScopeRequest {
    return Gson().fromJson(jsObj.toJSON(), UnresolvedScopeRequest::class.java)
}

fun UnresolvedScopeRequest.toMap(): Map<Any?, Any?> {
    // Unlike the Jackson-based converters, this one ignores the object's fields and parses its
    // jsonStr property with Gson. Numbers come back as Double, so {"n":1} yields 1.0. A null
    // result from Gson becomes an empty map.
    return Gson().fromJson(jsonStr, MutableMap::class.java)?.toMap() ?: emptyMap()
}

// App

fun App.Companion.fromJSObject(jsObj: JSObject): App {
    return Gson().fromJson(jsObj.toJSON(), App::class.java)
}

fun App.toMap(): Map<Any?, Any?> {
    return ObjectMapper().convertValue(this, MutableMap::class.java).toMap()
}

// Payload

fun Payload.Companion.fromJSObject(jsObj: JSObject): Payload {
    return Gson().fromJson(jsObj.toJSON(), Payload::class.java)
}

fun Payload.toMap(): Map<Any?, Any?> {
    return ObjectMapper().convertValue(this, MutableMap::class.java).toMap()
}

// VerifiableCredentialRequest

fun VerifiableCredentialRequest.Companion.fromJSObject(jsObj: JSObject): VerifiableCredentialRequest {
    return Gson().fromJson(jsObj.toJSON(), VerifiableCredentialRequest::class.java)
}

// VerifiableCredential

fun VerifiableCredential.Companion.fromJSObject(jsObj: JSObject): VerifiableCredential {
    // The reader uses the whole JS object, but toMap below emits only what jsonStr holds. The two
    // results match only when jsonStr carries the same JSON.
    return Gson().fromJson(jsObj.toJSON(), VerifiableCredential::class.java)
}

fun VerifiableCredential.toMap(): Map<Any?, Any?> {
    // Unlike CredentialMatches.toMap, no null check follows this parse, so a null result from Gson
    // ends in a NullPointerException on toMap().
    return Gson().fromJson(jsonStr, MutableMap::class.java).toMap()
}

// ConstraintObj

fun ConstraintObj.Companion.fromJSObject(jsObj: JSObject): ConstraintObj {
    return Gson().fromJson(jsObj.toJSON(), ConstraintObj::class.java)
}

// DsrResponseHttpRequest

fun DsrResponseHttpRequest.Companion.fromJSObject(jsObj: JSObject): DsrResponseHttpRequest {
    return Gson().fromJson(jsObj.toJSON(), DsrResponseHttpRequest::class.java)
}

fun DsrResponseHttpRequest.toMap(): Map<Any?, Any?> {
    // The map holds the keys of the JSON in bodyStr, not the request's other fields. For example,
    // a body of {"a":2} yields a single entry, a to 2.0.
    return Gson().fromJson(bodyStr, MutableMap::class.java).toMap()
}

// DsrResponseStrategies

fun DsrResponseStrategies.Companion.fromJSObject(jsObj: JSObject): DsrResponseStrategies {
    return Gson().fromJson(jsObj.toJSON(), DsrResponseStrategies::class.java)
}

// ResolvedCredentialIdvCredential

fun ResolvedCredentialIdvCredential.Companion.fromJSObject(jsObj: JSObject): ResolvedCredentialIdvCredential {
    return Gson().fromJson(jsObj.toJSON(), ResolvedCredentialIdvCredential::class.java)
}

fun ResolvedCredentialIdvCredential.toMap(): Map<Any?, Any?> {
    // Nested credential objects are flattened into maps by Jackson in the same pass, so callers
    // get plain maps all the way down.
    return ObjectMapper().convertValue(this, MutableMap::class.java).toMap()
}

// ResolvedCredentialIdvInfo

fun ResolvedCredentialIdvInfo.Companion.fromJSObject(jsObj: JSObject): ResolvedCredentialIdvInfo {
    return Gson().fromJson(jsObj.toJSON(), ResolvedCredentialIdvInfo::class.java)
}

fun ResolvedCredentialIdvInfo.toMap(): Map<Any?, Any?> {
    return ObjectMapper().convertValue(this, MutableMap::class.java).toMap()
}

// ResolvedCredentialIdv

fun ResolvedCredentialIdv.Companion.fromJSObject(jsObj: JSObject): ResolvedCredentialIdv {
    return Gson().fromJson(jsObj.toJSON(), ResolvedCredentialIdv::class.java)
}

fun ResolvedCredentialIdv.toMap(): Map<Any?, Any?> {
    return ObjectMapper().convertValue(this, MutableMap::class.java).toMap()
}

// MissingCredentialsResponse

fun MissingCredentialsResponse.Companion.fromJSObject(jsObj: JSObject): MissingCredentialsResponse {
    return Gson().fromJson(jsObj.toJSON(), MissingCredentialsResponse::class.java)
}

// MissingCredentialsResponseBody

fun MissingCredentialsResponseBody.Companion.fromJSObject(jsObj: JSObject): MissingCredentialsResponseBody {
    return Gson().fromJson(jsObj.toJSON(), MissingCredentialsResponseBody::class.java)
}

// LegacyScopeRequest

fun LegacyScopeRequest.Companion.fromJSObject(jsObj: JSObject): LegacyScopeRequest {
    return Gson().fromJson(jsObj.toJSON(), LegacyScopeRequest::class.java)
}

// LegacyScopeRequestRaw

fun LegacyScopeRequestRaw.Companion.fromJSObject(jsObj: JSObject): LegacyScopeRequestRaw {
    return Gson().fromJson(jsObj.toJSON(), LegacyScopeRequestRaw::class.java)
}

// CredentialMatches

fun CredentialMatches.Companion.fromJSObject(jsObj: JSObject): CredentialMatches {
    return Gson().fromJson(jsObj.toJSON(), CredentialMatches::class.java)
}

fun CredentialMatches.toMap(): Map<Any?, Any?> {
    // Same guarded Gson parse of jsonStr as UnresolvedScopeRequest.toMap, so a null result yields
    // an empty map instead of throwing.
    return Gson().fromJson(jsonStr, MutableMap::class.java)?.toMap() ?: emptyMap()
}

// ValidateDsrResponse

fun ValidateDsrResponse.Companion.fromJSObject(jsObj: JSObject): ValidateDsrResponse {
    return Gson().fromJson(jsObj.toJSON(), ValidateDsrResponse::class.java)
}

// LegacyUploadDetails

fun LegacyUploadDetails.Companion.fromJSObject(jsObj: JSObject): LegacyUploadDetails {
    return Gson().fromJson(jsObj.toJSON(), LegacyUploadDetails::class.java)
}

// ValidationProcess

fun ValidationProcess.Companion.fromJSObject(jsObj: JSObject): ValidationProcess {
    return Gson().fromJson(jsObj.toJSON(), ValidationProcess::class.java)
}

// ValidationProcessResponse

fun ValidationProcessResponse.Companion.fromJSObject(jsObj: JSObject): ValidationProcessResponse {
    // Like the other readers, this relies on the JS object being serializable by toJSON(). The
    // resulting JSON must match ValidationProcessResponse's field names for Gson to set them.
    return Gson().fromJson(jsObj.toJSON(), ValidationProcessResponse::class.java)
}
