/*
 * Turns a verification error code string into a localized message for the user. A single `when`
 * matches the receiver exactly against known codes and picks a string resource id, which is then
 * resolved through the given Context. Many codes from different checks share one message. Any code
 * not listed, including one that differs only in letter case, falls back to the generic error
 * text.
 */
package com.valvatia.idvaas.flow.fail

import android.content.Context
import com.valvatia.identity.R

/**
 * Matching is exact and case-sensitive: "error.idv.token.expired" gives the token-expired text,
 * while "ERROR.idv.token.expired" reaches the else branch. Every path returns resource text, never
 * the code itself.
 */
internal fun String.toUserReadableVerificationError(context: Context): String {
    // Only a resource id is chosen inside the `when`, so every branch shares the single getString
    // call at the end.
    val resId =
        when (this) {
            "error.idv.validation.quality" -> {
                // Quality failures from the validation, MRT and Onfido codes below all resolve to
                // this same message.
                R.string.error_validation_document_insufficient_quality
            }

            "error.idv.validation.invalid.doc",
            "error.idv.mrt.invalid.doc",
            -> {
                // The Onfido invalid-document code has its own branch further down but resolves to
                // this same message.
                R.string.error_validation_document_invalid
            }

            "error.idv.validation.expired",
            "error.idv.onfido.expired",
            "error.idv.mrt.expired",
            -> {
                // This expired-document message differs from the expired-token message chosen for
                // "error.idv.token.expired".
                R.string.error_validation_expired
            }

                // Token errors
            "error.idv.uca.no.retries" -> {
                // Running out of token retries gets its own message rather than the generic text.
                R.string.error_token_no_retries
            }
            "error.idv.token.sending.failed" -> {
                R.string.error_validation_sending_failed
            }
            "error.idv.token.mismatch" -> {
                // A token mismatch is shown to the user as an invalid verification code.
                R.string.error_verification_code_invalid
            }
            "error.idv.token.expired" -> {
                R.string.error_validation_token_expired
            }
                // MRT Errors
            "error.idv.mrt.requirements.fail" -> {
                // A failed MRT requirement check shows the same unsupported-document message as an
                // unsupported MRT document.
                R.string.error_validation_document_unsupported
            }
            "error.idv.mrt.mismatch" -> {
                R.string.error_validation_document_mismatches_selfie
            }
            "error.idv.mrt.quality" -> {
                R.string.error_validation_document_insufficient_quality
            }
            "error.idv.mrt.unsupported.doc" -> {
                R.string.error_validation_document_unsupported
            }
            "error.idv.mrt.invalid.utility" -> {
                R.string.error_validation_utility_bill_invalid
            }

                // Onfido errors

            "error.idv.onfido.requirements.fail",
            "error.idv.onfido.unsupported.doc",
            -> {
                R.string.error_validation_document_unsupported
            }
            "error.idv.onfido.invalid.utility" -> {
                R.string.error_validation_utility_bill_invalid
            }

            "error.idv.onfido.invalid.doc",-> {
                R.string.error_validation_document_invalid
            }
            "error.idv.onfido.mismatch" -> {
                R.string.error_validation_document_mismatches_selfie
            }
            "error.idv.onfido.quality" -> {
                R.string.error_validation_document_insufficient_quality
            }

                // HealthConnect error mapping
            "error.idv.validation.missing.covid19",
            "error.idv.validation.sync.failed",
            -> {
                // Missing COVID-19 data, a failed sync and the forbidden code below all show the
                // unexpected-error text. A failed link, a missing patient or a missing report show
                // the unsuccessful text instead.
                R.string.error_healthkey_unexpected
            }
            "error.idv.validation.client.link.failed",
            "error.idv.validation.missing.patient",
            "error.idv.validation.no.covid19.report",
            -> {
                R.string.error_healthkey_unsuccessful
            }
            "error.idv.validation.humanapi.forbidden" -> {
                R.string.error_healthkey_unexpected
            }

                // Validation errors

            "error.idv.validation.requirements.fail",
            "error.idv.validation.missing.doc.type",
            "error.idv.validation.unsupported.doc",
            -> {
                // A missing document type is treated the same as an unsupported document.
                R.string.error_validation_document_unsupported
            }

            "error.idv.validation.invalid.phone" -> {
                R.string.error_invalid_phone_number
            }

            "error.idv.validation.invalid.utility" -> {
                R.string.error_validation_utility_bill_invalid
            }

            "error.idv.validation.missing.dob" -> {
                // A missing date of birth or name is reported as an invalid field on the document.
                R.string.error_validation_document_dob_invalid
            }

            "error.idv.validation.missing.name" -> {
                R.string.error_validation_document_name_invalid
            }

            "error.idv.validation.mismatch" -> {
                R.string.error_validation_document_mismatches_selfie
            }

            "error.idv.validation.missing.country" -> {
                R.string.error_validation_document_country_missing
            }

            /// Automatic errors

            "error.idv.automatic.rejection.visualAuthenticity.no_document_in_image" -> {
                // These codes mix camelCase and underscore segments, so they match only when
                // spelled exactly this way.
                R.string.error_automatic_rejection_no_document_in_image
            }
            "error.idv.automatic.rejection.unsupportedDocument" -> {
                R.string.error_automatic_rejection_unsupported_document
            }
            "error.idv.automatic.rejection.visualAuthenticity.dark_photo" -> {
                R.string.error_automatic_rejection_dark_photo
            }
            "error.idv.automatic.rejection.visualAuthenticity.blurred_photo" -> {
                R.string.error_automatic_rejection_blurred_photo
            }
            "error.idv.automatic.rejection.visualAuthenticity.covered_photo" -> {
                R.string.error_automatic_rejection_covered_photo
            }
            "error.idv.automatic.rejection.visualAuthenticity.two_documents_uploaded" -> {
                R.string.error_automatic_rejection_two_documents_uploaded
            }
            "error.idv.automatic.rejection.visualAuthenticity.incorrect_side" -> {
                R.string.error_automatic_rejection_incorrect_side
            }
            "error.idv.automatic.rejection.visualAuthenticity.damaged_document" -> {
                R.string.error_automatic_rejection_damaged_document
            }
            "error.idv.automatic.rejection.ageValidation" -> {
                R.string.error_automatic_rejection_age_validation
            }
            "error.idv.automatic.rejection.visualAuthenticity.cut_off_document" -> {
                R.string.error_automatic_rejection_cut_off_document
            }
            "error.idv.automatic.rejection.visualAuthenticity.other_photo_issue" -> {
                R.string.error_automatic_rejection_other_photo_issue
            }

            else -> {
                // Any code without a branch above, including a code not listed here, shows the
                // generic message.
                R.string.error_generic
            }
        }
    // The text is resolved against the Context's current configuration, so the language follows
    // that Context.
    return context.getString(resId)
}
