/*
 * Lists the wallet's error codes. Each constant pairs a Kotlin name with a dot-separated string
 * key held in str. Nothing here builds messages, maps HTTP responses or looks a code up, so any
 * lookup by key has to compare against str. The groups follow the comment headings. Most keys
 * begin with error., but several do not.
 */
package com.valvatia.credentialwallet.interfaces

/**
 * The key in str is not derived from the constant name. For example,
 * ERROR_CW_WRONG_QUERY_OPERATOR_SCOPE_REQUEST maps to error.dsr.wrong.sift.operator, so code that
 * needs the key must read str, not name. Every key listed is distinct, so searching values() by
 * str matches at most one constant.
 */
enum class ErrorCodes (val str: String) {

    // Credential Management
    ERROR_IDV_MRT_INVALID_DOC("error.idv.mrt.invalid.doc"),
    /**
     * The error.idv.mrt keys reappear under error.idv.validation with the same endings, such as
     * invalid.doc, quality and expired, so only the middle segment tells the two families apart.
     */
    ERROR_IDV_MRT_UNSUPPORTED_DOC("error.idv.mrt.unsupported.doc"),
    ERROR_IDV_MRT_INVALID_UTILITY("error.idv.mrt.invalid.utility"),
    ERROR_IDV_MRT_QUALITY("error.idv.mrt.quality"),
    ERROR_IDV_MRT_EXPIRED("error.idv.mrt.expired"),
    ERROR_IDV_MRT_MISMATCH("error.idv.mrt.mismatch"),
    ERROR_IDV_MRT_REQUIREMENTS_FAIL("error.idv.mrt.requirements.fail"),
    ERROR_IDV_VALIDATION_INVALID_DOC("error.idv.validation.invalid.doc"),
    /**
     * The validation family adds phone, email and missing-field cases that have no mrt
     * counterpart.
     */
    ERROR_IDV_VALIDATION_INVALID_PHONE("error.idv.validation.invalid.phone"),
    ERROR_IDV_VALIDATION_INVALID_EMAIL("error.idv.validation.invalid.email"),
    ERROR_IDV_VALIDATION_UNSUPPORTED_DOC("error.idv.validation.unsupported.doc"),
    ERROR_IDV_VALIDATION_INVALID_UTILITY("error.idv.validation.invalid.utility"),
    ERROR_IDV_VALIDATION_QUALITY("error.idv.validation.quality"),
    ERROR_IDV_VALIDATION_EXPIRED("error.idv.validation.expired"),
    ERROR_IDV_VALIDATION_MISMATCH("error.idv.validation.mismatch"),
    ERROR_IDV_VALIDATION_MISSING_NAME("error.idv.validation.missing.name"),
    ERROR_IDV_VALIDATION_MISSING_DOB("error.idv.validation.missing.dob"),
    ERROR_IDV_VALIDATION_MISSING_COUNTRY("error.idv.validation.missing.country"),
    ERROR_IDV_VALIDATION_MISSING_DOC_TYPE("error.idv.validation.missing.doc.type"),
    ERROR_IDV_VALIDATION_REQUIREMENTS_FAIL("error.idv.validation.requirements.fail"),
    ERROR_IDV_VALIDATION_UCA_VALUE_MISMATCH("error.idv.validation.uca.value.mismatch"),
    ERROR_IDV_UCA_MISSING_PROPERTY("error.idv.uca.missing.property"),
    ERROR_IDV_UCA_NO_RETRIES("error.idv.uca.no.retries"),

    // idv backend validation errors containing UCA
    ERROR_IDV_PROCESS_HAS_FINAL_STATUS("error.idv.process.has.final.status"),
    ERROR_IDV_UCA_HAS_FINAL_STATUS("error.idv.uca.has.final.status"),
    ERROR_IDV_UCA_BATCH_HAS_FINAL_STATUS("error.idv.uca.batch.has.final.status"),


    // credential request
    ERROR_IDV_CR_INVALID_CREDENTIAL_ITEM("error.idv.cr.invalid.credentialItem"),
    ERROR_IDV_CREDENTIAL_INVALID_SIGNATURE("error.idv.credential.invalid.signature"),
    ERROR_IDV_CREDENTIAL_FAILED_ANCHORING("error.idv.credential.failed.anchoring"),
    ERROR_IDV_CR_ALREADY_SIGNED("error.idv.cr.already.signed"),
    ERROR_IDV_CR_MISSING_PROPERTY("error.idv.cr.missing.property"),

    // uca errors
    ERROR_IDV_UCA_SERVER("error.idv.uca.server"),
    ERROR_IDV_MISSING_UCA("error.idv.missing.uca"),
    ERROR_IDV_UCA_WRONG_VERSION("error.idv.uca.wrong.version"),
    ERROR_IDV_MISSING_PLAN("error.idv.missing.plan"),
    ERROR_IDV_MISSING_PROCESS("error.idv.missing.process"),
    ERROR_IDV_UCA_BAD_VALUE("error.idv.uca.bad.value"),
    ERROR_IDV_UCA_UPDATE_NO_STATUS("error.idv.uca.update.no.status"),
    ERROR_IDV_UCA_UPDATE_NO_PROCESS_STATUS("error.idv.uca.update.no.process.status"),

    // token errors
    ERROR_IDV_TOKEN_RECEIVED_BEFORE_ISSUE("error.idv.token.received.before.issue"),
    ERROR_IDV_TOKEN_SENDING_FAILED("error.idv.token.sending.failed"),
    ERROR_IDV_TOKEN_EXPIRED("error.idv.token.expired"),
    ERROR_IDV_TOKEN_MISMATCH("error.idv.token.mismatch"),

    // dsr
    ERROR_CW_DSR_INVALID_SCOPE_REQUEST("error.dsr.invalid.scope.request"),
    /**
     * These two keys end in 4XX and 5XX, the HTTP status classes for client and server errors,
     * while the constant names say INVALID_REQUEST and ERROR.
     */
    ERROR_CW_IDV_INVALID_REQUEST("error.cw.idv.request.failed.generic.4XX"),
    ERROR_CW_IDV_ERROR("error.cw.idv.server.failed.generic.5XX"),

    ERROR_CW_GENERIC("error.generic"),
    ERROR_CW_DSR_RESPONSE_MISSING_EVENT_URL("error.dsr.missing.event.url"),
    ERROR_CW_DSR_RESPONSE_INVALID_EVENT_TYPE("error.dsr.invalid.event.type"),
    /**
     * From here on, several keys drop the error. prefix, as client.id.not.found does, so matching
     * on that prefix would miss them.
     */
    ERROR_CW_CLIENT_ID_NOT_FOUND("client.id.not.found"),
    ERROR_CW_CERTIFICATE_NOT_FOUND("error.certificate.not.found"),
    ERROR_CW_CERTIFICATE_UNPARSABLE("error.certificate.unparsable"),
    ERROR_CW_WRONG_QUERY_OPERATOR_SCOPE_REQUEST("error.dsr.wrong.sift.operator"),
    ERROR_CW_VERIFY_CREDENTIAL("error.verify.credential"),
    ERROR_CW_WRONG_UCA_IDENTIFIER("error.wrong.uca.identifier"),
    ERROR_CW_WRONG_VC_IDENTIFIER("error.wrong.credential.identifier"),

    //Basic VCR infrastructure
    ERROR_CW_VCR_NOT_FOUND("vcr.not.found"),
    ERROR_CW_VCR_INVALID_STATE("vcr.invalid.state"),
    ERROR_CW_VCR_INVALID_CREDENTIAL("vcr.invalid.credential"),
    ERROR_CW_VCR_INVALID_REQUEST("vcr.invalid.request"),
    ERROR_CW_VCR_ERROR_PATCH_SIGNED_SUBJECT("vcr.error.patch.signed.subject"),
    ERROR_CW_KEY_MANAGER_CANT_ENSURE_KEY("key.manager.cant.ensure.key"),




    // Network
    ERROR_CW_NETWORK_GENERIC("error.network.generic"),
    /**
     * The last constant has no trailing semicolon, so adding properties or functions to the enum
     * body would need one after it.
     */
    ERROR_RETRYABLE_NETWORK_ERROR("error.retryable.network")

}
