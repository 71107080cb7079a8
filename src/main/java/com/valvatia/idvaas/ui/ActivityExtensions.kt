/*
 * Helpers for activities and views: a confirm-exit dialog, a progress toggle that disables
 * controls, analytics events named by string resource, a diagonal demo-mode watermark, and two
 * mappings between stored document-type or issue-country values and their display text. The two
 * mappings run in opposite directions, so a listed document type or known country converted to
 * display text and back gives the stored value again.
 */
package com.valvatia.idvaas.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.valvatia.Countries
import com.valvatia.Country
import com.valvatia.credentialwalletsdk.DocumentType
import com.valvatia.credentialwalletsdk.UCAName
import com.valvatia.identity.R
import com.valvatia.idvaas.LaunchMode
import com.valvatia.idvaas.shared.util.Analytics
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import kotlin.math.atan

fun AppCompatActivity.showConfirmExitDialog(onExit: () -> Unit) {
    MaterialDialog(this).run {
        title(R.string.dialog_title_confirm_exit)
        message(R.string.dialog_message_confirm_exit)
        // onExit runs only from the positive button; the cancel button has no callback.
        positiveButton(android.R.string.ok) { onExit() }
        negativeButton(android.R.string.cancel)
        show()
    }
}

fun updateProgress(progressView: View, viewList: List<View>, showProgress: Boolean) {
    // INVISIBLE rather than GONE keeps the progress view's space in the layout, so the screen does
    // not shift.
    progressView.visibility = if (showProgress) View.VISIBLE else View.INVISIBLE

    // Controls are disabled while progress shows and enabled again when it hides.
    viewList.forEach { it.isEnabled = !showProgress }
}

fun AppCompatActivity.sendViewEvent(@StringRes resId: Int) {
    Analytics.sendEvent(getString(resId))
}

fun AppCompatActivity.showDemoWatermark(view: View) {
    // The watermark is drawn only when the stored launch mode is LOCAL_DEMO; a missing preference
    // reads as INTERNAL and returns early.
    if (PreferenceManager.getDefaultSharedPreferences(this).getString(
            "LAUNCH_MODE",
            LaunchMode.INTERNAL.name
        ) != LaunchMode.LOCAL_DEMO.name
    ) {
        return
    }

    val metrics = DisplayMetrics()
    windowManager.defaultDisplay.getMetrics(metrics)
    // The bitmap spans the full display width and 80% of its height, e.g. a 1080x2000 px display
    // gives 1080x1600.
    val watermarkHeight: Int = (metrics.heightPixels * 0.80).toInt()
    val watermarkWidth: Int = metrics.widthPixels
    val bitmap =
        Bitmap.createBitmap(watermarkWidth, watermarkHeight, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)

    val paint = Paint().apply {
        // UI framework grey
        color = Color.GRAY

        // Alpha 64 out of 255 makes the grey about 25% opaque.
        alpha = 64

        // Text size is a fifth of the shorter side: 1080x1600 gives 216 px.
        textSize =
            (if (watermarkHeight > watermarkWidth) watermarkWidth / 5 else watermarkHeight / 5).toFloat()

        isAntiAlias = true

        textAlign = Paint.Align.LEFT
    }

    val bounds = Rect()

    canvas.getClipBounds(bounds)
    val cHeight: Int = bounds.height()
    val cWidth: Int = bounds.width()
    val text = "(Demo Mode)"
    // getTextBounds overwrites bounds with the text's box relative to its origin, so the canvas
    // size must be read from it first.
    paint.getTextBounds(text, 0, text.length, bounds)
    // Subtracting the glyph box's left and bottom offsets centres the text box itself, not its
    // origin, on the canvas.
    val x: Float = cWidth / 2f - bounds.width() / 2f - bounds.left
    val y: Float = cHeight / 2f + bounds.height() / 2f - bounds.bottom

    val wheight = watermarkHeight.toFloat()
    val wwidth = watermarkWidth.toFloat()

    val tanAngle = wheight * 1.0f / wwidth
    // The angle follows the bitmap's diagonal: atan(1600/1080) is about 56°, and negating it makes
    // the text rise from bottom-left to top-right.
    val degAngle = -1 * Math.toDegrees(atan(tanAngle.toDouble()))
    // save and restore limit the rotation to this one drawText call.
    canvas.save()
    canvas.rotate(degAngle.toFloat(), wwidth / 2f, wheight / 2f)
    canvas.drawText(text, x, y, paint)
    canvas.restore()
    view.background = BitmapDrawable(resources, bitmap)
}

fun String.ucaTypeValueToDisplayText(ucaName: String?, context: Context): String {
    // Known document types map to localized names; any other value shows the generic "other"
    // string.
    return if (ucaName == UCAName.DocumentType.value) {
        val documentTypeResourceId = when (this) {
            DocumentType.DRIVING_LICENSE.value -> R.string.document_type_driving_license
            DocumentType.NATIONAL_IDENTITY_CARD.value -> R.string.document_type_national_identity_card
            DocumentType.PASSPORT.value -> R.string.document_type_passport
            DocumentType.TAX_ID.value -> R.string.document_type_tax_id
            DocumentType.VOTER_ID.value -> R.string.document_type_voter_id
            DocumentType.BIOMETRIC_RESIDENCE_PERMIT.value -> R.string.document_type_biometric_residence_permit
            DocumentType.VISA.value -> R.string.document_type_visa
            else -> R.string.document_type_other
        }

        context.getString(documentTypeResourceId)
    } else if (ucaName == UCAName.DocumentIssueCountry.value) {
        // Issue countries are stored as alpha-3 codes and shown by country name; an unknown code
        // is returned unchanged, and other UCA names pass through as is.
        Countries.COUNTRIES.firstOrNull { it.alpha3 == this }?.name ?: this
    } else {
        this
    }
}

fun addErrorClearing(textInputEditText: TextInputEditText, textInputLayout: TextInputLayout) {
    // Focusing the field clears the error on both the layout and the edit text, so a stale
    // validation message disappears.
    textInputEditText.setOnFocusChangeListener { v, hasFocus ->
        if (v is TextInputEditText) {
            if (hasFocus) {
                textInputLayout.error = null
                textInputEditText.error = null
            }
        }
    }

    textInputEditText.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        // Any edit also clears both errors.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            textInputLayout.error = null
            textInputEditText.error = null
        }

        override fun afterTextChanged(s: Editable?) {
        }
    })
}

fun String.displayTextToUcaTypeValue(ucaName: String?, context: Context): String {
    return if (ucaName == UCAName.DocumentType.value) {
        // Matching compares against strings from context, so only display text in the current
        // locale is recognized; unmatched text becomes UNKNOWN, not the "other" type.
        when (this) {
            context.getString(R.string.document_type_driving_license) -> DocumentType.DRIVING_LICENSE.value
            context.getString(R.string.document_type_national_identity_card) -> DocumentType.NATIONAL_IDENTITY_CARD.value
            context.getString(R.string.document_type_passport) -> DocumentType.PASSPORT.value
            context.getString(R.string.document_type_tax_id) -> DocumentType.TAX_ID.value
            context.getString(R.string.document_type_voter_id) -> DocumentType.VOTER_ID.value
            context.getString(R.string.document_type_visa) -> DocumentType.VISA.value
            context.getString(R.string.document_type_biometric_residence_permit) -> DocumentType.BIOMETRIC_RESIDENCE_PERMIT.value
            else -> DocumentType.UNKNOWN.value
        }
    } else if (ucaName == UCAName.DocumentIssueCountry.value) {
        // Country names become alpha-3 codes; an unmatched name is kept as is.
        Countries.COUNTRIES.firstOrNull { it.name == this }?.alpha3 ?: this
    } else {
        this
    }
}
