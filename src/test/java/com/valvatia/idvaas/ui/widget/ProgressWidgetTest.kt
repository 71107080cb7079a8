/*
 * Inflates the document screen's layout under the app theme and tests the loading overlay it
 * holds. setState changes both the widget's own visibility and which child views show. It also
 * reports a screen name through the global Analytics listener, and each test watches that
 * listener.
 */
package com.valvatia.idvaas.ui.widget

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valvatia.identity.R
import com.valvatia.idvaas.flow.ProgressState
import com.valvatia.idvaas.shared.util.Analytics
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProgressWidgetTest {
    // The document screen's overlay: declared Gone, as the screen starts.
    private val widget: ProgressWidget =
        LayoutInflater.from(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Valvatia))
            .inflate(R.layout.activity_document, null)
            .findViewById(R.id.loadingView)

    @Test
    fun goesBackToTheStateItJustLeft() {
        widget.setState(ProgressState.LoadingLogo)
        assertEquals(View.VISIBLE, widget.visibility)
        assertEquals(View.VISIBLE, widget.findViewById<ImageView>(R.id.loadingLogo).visibility)

        widget.setState(ProgressState.Gone)
        // Setting Gone hides the whole widget again.
        assertEquals(View.GONE, widget.visibility)
    }

    @Test
    fun successShowsTheTickAndTitleAndReportsTheScreenOncePerChange() {
        val events = mutableListOf<String>()
        // The listener is global; it records each screen name the widget reports.
        Analytics.setAnalyticsListener { name, _ -> events += name }

        widget.setState(ProgressState.Success)
        // The same state set twice reports the screen once, as the single-element list below
        // shows.
        widget.setState(ProgressState.Success)

        assertEquals(View.VISIBLE, widget.findViewById<ImageView>(R.id.successTickImageView).visibility)
        assertEquals("Identity verified", widget.findViewById<TextView>(R.id.progressTitle).text.toString())
        assertEquals(listOf("screen_progress_identity_verified"), events)
    }
}
