/*
 * A button that sends an analytics event when a click is handled. The event name comes from the
 * analyticsName XML attribute, read once when the view is inflated with attributes, or from
 * setAnalyticsName at any later time. performClick sends that name through Analytics only when the
 * base click was handled.
 */
package com.valvatia.idvaas.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.valvatia.identity.R
import com.valvatia.idvaas.shared.util.Analytics
import timber.log.Timber

class CivicButton : AppCompatButton {

    /**
     * Null means no event is sent. Both init and setAnalyticsName write it, and the later write
     * wins.
     */
    private var analyticsName: String? = null

    /**
     * Built in code without attributes, so init is skipped and the name stays null until
     * setAnalyticsName is called.
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) { init(context, attrs) }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) { init(context, attrs) }

    private fun init(context: Context, attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CivicButton)
        try {
            if (typedArray.hasValue(R.styleable.CivicButton_analyticsName)) {
                analyticsName = typedArray.getString(R.styleable.CivicButton_analyticsName)
            }
        } catch (ex: Exception) {
            Timber.e(ex, "Error loading view attributes: ")
        } finally {
            // Runs in finally so the TypedArray is recycled even when reading it throws.
            typedArray.recycle()
        }
    }

    fun setAnalyticsName(analyticsName: String) {
        this.analyticsName = analyticsName
    }

    override fun performClick(): Boolean {
        val clicked = super.performClick()
        // The base performClick returns true only when an OnClickListener ran, so a button without
        // a listener sends nothing.
        if (clicked) {
            analyticsName?.let { Analytics.sendEvent(it) }
        }
        return clicked
    }
}
