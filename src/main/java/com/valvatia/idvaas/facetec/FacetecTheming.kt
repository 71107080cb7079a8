/*
 * Applies the app's FaceTec look in one step. setFacetecCustomization fills a fresh
 * FaceTecCustomization with colors, images, corner radii and borders for the guidance, result,
 * feedback, frame, oval and ID-scan screens, then hands it to FaceTecSDK.setCustomization. Most
 * colors are white or the one green parsed from civicGreen, so the screens share two main colors.
 */
package com.valvatia.idvaas.facetec

import android.graphics.Color
import com.valvatia.identity.R
import com.facetec.sdk.FaceTecCustomization
import com.facetec.sdk.FaceTecSDK
import com.facetec.sdk.FaceTecVocalGuidanceCustomization

/**
 * Each call builds a new customization object from scratch, so settings made on an earlier object
 * are not carried over.
 */
fun setFacetecCustomization() {
    val civicGreen = "#ff3AB03E"
    // Color.parseColor throws IllegalArgumentException for a malformed string, so an edit to this
    // literal or the others below fails at run time rather than at compile time.
    val CIVIC_GREEN = Color.parseColor(civicGreen)
    val customization = FaceTecCustomization()

    customization.vocalGuidanceCustomization.mode = FaceTecVocalGuidanceCustomization.VocalGuidanceMode.NO_VOCAL_GUIDANCE
    customization.overlayCustomization.backgroundColor = Color.WHITE
    customization.overlayCustomization.showBrandingImage = true
    customization.overlayCustomization.brandingImage = R.mipmap.logo_hrz_gray_24

    customization.cancelButtonCustomization.customImage = R.drawable.ic_close

    // Guidance buttons keep white text in every state; only the disabled background uses a
    // separate parsed color.
    customization.guidanceCustomization.backgroundColors = Color.WHITE
    customization.guidanceCustomization.foregroundColor = CIVIC_GREEN
    customization.guidanceCustomization.buttonTextNormalColor = Color.WHITE
    customization.guidanceCustomization.buttonBackgroundNormalColor = CIVIC_GREEN
    customization.guidanceCustomization.buttonTextHighlightColor = Color.WHITE
    customization.guidanceCustomization.buttonBackgroundHighlightColor = CIVIC_GREEN
    customization.guidanceCustomization.buttonTextDisabledColor = Color.WHITE
    customization.guidanceCustomization.buttonBackgroundDisabledColor = Color.parseColor("#FFD6F0D7")
    // A transparent border of zero width leaves the buttons borderless, and the corner radius of
    // 35 matches the ID-scan buttons below.
    customization.guidanceCustomization.buttonBorderColor = Color.TRANSPARENT
    customization.guidanceCustomization.buttonBorderWidth = 0
    customization.guidanceCustomization.buttonCornerRadius = 35
    customization.guidanceCustomization.readyScreenOvalFillColor = Color.parseColor("#333AB03E")
    customization.guidanceCustomization.readyScreenTextBackgroundColor = Color.WHITE
    customization.guidanceCustomization.readyScreenTextBackgroundCornerRadius = 5
    customization.guidanceCustomization.retryScreenImageBorderColor = CIVIC_GREEN
    customization.guidanceCustomization.retryScreenImageBorderWidth = 2
    customization.guidanceCustomization.retryScreenImageCornerRadius = 10
    customization.guidanceCustomization.retryScreenOvalStrokeColor = Color.WHITE
    customization.guidanceCustomization.retryScreenSlideshowInterval = 2000
    customization.guidanceCustomization.enableRetryScreenSlideshowShuffle = true

    customization.resultScreenCustomization.backgroundColors = Color.WHITE
    customization.resultScreenCustomization.foregroundColor = CIVIC_GREEN
    customization.resultScreenCustomization.activityIndicatorColor = CIVIC_GREEN
    customization.resultScreenCustomization.resultAnimationBackgroundColor = CIVIC_GREEN
    customization.resultScreenCustomization.resultAnimationForegroundColor = Color.WHITE
    customization.resultScreenCustomization.uploadProgressTrackColor = Color.WHITE
    customization.resultScreenCustomization.uploadProgressFillColor = CIVIC_GREEN


    // The feedback bar reverses the scheme, with a green background and white text, unlike the
    // white-backed guidance and result screens.
    customization.feedbackCustomization.backgroundColors = CIVIC_GREEN
    customization.feedbackCustomization.textColor = Color.WHITE
    customization.feedbackCustomization.cornerRadius = 5

    customization.frameCustomization.backgroundColor = Color.WHITE
    customization.frameCustomization.borderColor = CIVIC_GREEN
    customization.frameCustomization.borderWidth = 2
    customization.frameCustomization.cornerRadius = 20
    customization.frameCustomization.elevation = 0
    // The oval stroke and both progress colors are the same green, so the progress animation uses
    // one color throughout.
    customization.ovalCustomization.strokeColor = CIVIC_GREEN
    customization.ovalCustomization.progressColor1 = CIVIC_GREEN
    customization.ovalCustomization.progressColor2 = CIVIC_GREEN

    // ID-scan buttons share the guidance buttons' white text, transparent zero-width border and
    // corner radius.
    customization.idScanCustomization.buttonTextNormalColor = Color.WHITE
    customization.idScanCustomization.buttonBackgroundNormalColor = CIVIC_GREEN
    customization.idScanCustomization.buttonTextHighlightColor = Color.WHITE
    customization.idScanCustomization.buttonBackgroundHighlightColor = CIVIC_GREEN
    customization.idScanCustomization.buttonTextDisabledColor = Color.WHITE
    customization.idScanCustomization.buttonBackgroundDisabledColor = CIVIC_GREEN
    customization.idScanCustomization.buttonBorderColor = Color.TRANSPARENT
    customization.idScanCustomization.buttonBorderWidth = 0
    customization.idScanCustomization.buttonCornerRadius = 35
    customization.idScanCustomization.selectionScreenDocumentImage = R.drawable.ic_document
    customization.idScanCustomization.selectionScreenForegroundColor = CIVIC_GREEN
    customization.idScanCustomization.selectionScreenBackgroundColors = Color.WHITE
    customization.idScanCustomization.captureScreenForegroundColor = Color.WHITE
    customization.idScanCustomization.captureFrameStrokeColor = CIVIC_GREEN
    customization.idScanCustomization.captureScreenBackgroundColor = Color.WHITE
    customization.idScanCustomization.captureScreenTextBackgroundColor = CIVIC_GREEN
    customization.idScanCustomization.reviewScreenTextBackgroundCornerRadius = 35
    customization.idScanCustomization.reviewScreenBackgroundColors = Color.WHITE
    customization.idScanCustomization.reviewScreenTextBackgroundColor = CIVIC_GREEN
    customization.idScanCustomization.reviewScreenTextBackgroundColor = CIVIC_GREEN
    customization.idScanCustomization.reviewScreenTextBackgroundCornerRadius = 35

    // Nothing above takes effect until this call. The object is built locally and not kept, so
    // changing the look means calling setFacetecCustomization again.
    FaceTecSDK.setCustomization(customization)
}
