/*
 * A progress view that inflates layout_progress and shows one of several looks: a pulsing logo, a
 * rotating spinner with optional title, subtitle and close button, or a success tick. The state
 * starts from the XML `state` attribute, is carried across re-creation in a Bundle, and is changed
 * at runtime through setState. setState resets every child to a common baseline, cancels any
 * running pulse, then applies the branch for the new state, and some branches send an analytics
 * event. A call with the state already held does nothing, even when that state came from XML or a
 * restored Bundle rather than an earlier call.
 */
package com.valvatia.idvaas.ui.widget

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.valvatia.FeatureToggler
import com.valvatia.identity.R
import com.valvatia.idvaas.flow.ProgressState
import com.valvatia.idvaas.flow.SoftCloseIgniteCallback
import com.valvatia.idvaas.shared.util.Analytics

/**
 * The AttributeSet is non-null, so building this view needs attributes, as when it is inflated
 * from XML.
 */
class ProgressWidget(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    /**
     * Holds the animator started by pulsate so the next setState can cancel it. It stays null
     * until the first switch to LoadingLogo.
     */
    private var pulsator: ObjectAnimator? = null
    private var state = ProgressState.Gone
    /**
     * Set to the old state just before each change in setState.
     */
    private var previousState = ProgressState.Gone

    init {
        inflate(context, R.layout.layout_progress, this)
        setupAttributes(attrs)
        // The spinner starts rotating at construction whatever the initial state is. The success
        // branches later stop it with clearAnimation.
        findViewById<ImageView>(R.id.spinnerImageView)
            .startAnimation(AnimationUtils.loadAnimation(context, R.anim.animation_rotate))
    }

    private fun setupAttributes(attrs: AttributeSet) {
        context.theme.obtainStyledAttributes(attrs, R.styleable.ProgressWidget, 0, 0).apply {
            // A missing attribute falls back to Gone. A value that is not an exact enum name makes
            // valueOf throw IllegalArgumentException.
            val stateName = getString(R.styleable.ProgressWidget_state) ?: ProgressState.Gone.name
            state = ProgressState.valueOf(stateName)
            // The TypedArray must be recycled once read. The apply block returns it, but the
            // result is not used.
            recycle()
        }
    }

    /**
     * Wraps the superclass state and the state name in one Bundle, which onRestoreInstanceState
     * unpacks with the same keys.
     */
    override fun onSaveInstanceState(): Parcelable {
        val bundle = Bundle()
        bundle.putString(KEY_STATE, state.name)
        bundle.putParcelable(KEY_SUPER_STATE, super.onSaveInstanceState())
        return bundle
    }

    override fun onRestoreInstanceState(savedInstance: Parcelable?) {
        // Anything that is not a Bundle is passed to super unchanged. A Bundle without the key
        // restores Gone, and only the field is set here, with no views updated.
        val instance = if (savedInstance is Bundle) {
            val stateName = savedInstance.getString(KEY_STATE) ?: ProgressState.Gone.name
            state = ProgressState.valueOf(stateName)
            savedInstance.getParcelable<Parcelable>(KEY_SUPER_STATE)
        } else {
            savedInstance
        }
        super.onRestoreInstanceState(instance)
    }

    fun setState(progressState: ProgressState, closeOnClickListener: SoftCloseIgniteCallback? = null) {
        // Repeating the current state skips the reset, so running animations and listeners are
        // left untouched.
        if (state == progressState) {
            return
        }

        previousState = state
        // The early return means this is true on every path that reaches here, so each analytics
        // guard below passes on every call that gets this far.
        val stateChanged = previousState != progressState
        state = progressState
        // Baseline: every optional child is hidden, the spinner frame and footer are shown and the
        // content is centred horizontally. Each branch below overrides only what differs from
        // this.
        findViewById<TextView>(R.id.progressTitle).visibility = View.GONE
        findViewById<TextView>(R.id.progressSubtitle).visibility = View.GONE
        findViewById<ImageView>(R.id.successTickImageView).visibility = View.GONE
        findViewById<ImageView>(R.id.loadingLogo).visibility = View.GONE
        findViewById<FrameLayout>(R.id.progressSpinnerLayout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.progressRoot).gravity = Gravity.CENTER_HORIZONTAL
        findViewById<TextView>(R.id.loading_waiting_message).visibility = View.GONE
        findViewById<LinearLayout>(R.id.progressFooter).visibility = View.VISIBLE
        findViewById<CivicButton>(R.id.progressClose).visibility = View.GONE
        // Clearing the listener means a callback passed in an earlier VerifyingLiveness call
        // cannot fire once the state has moved on.
        findViewById<CivicButton>(R.id.progressClose).setOnClickListener(null)

        // Stops the logo pulse from a previous LoadingLogo before any other look is applied.
        pulsator?.cancel()

        when (state) {
            ProgressState.Gone -> {
                // Hides the whole widget. The children stay at the baseline set above.
                this.visibility = View.GONE
            }
            ProgressState.LoadingLogo -> {
                findViewById<TextView>(R.id.progressTitle).visibility = View.GONE
                findViewById<FrameLayout>(R.id.progressSpinnerLayout).visibility = View.GONE
                findViewById<TextView>(R.id.progressSubtitle).visibility = View.GONE
                findViewById<ImageView>(R.id.loadingLogo).visibility = View.VISIBLE
                // Full centring and a hidden footer leave only the logo on screen.
                findViewById<LinearLayout>(R.id.progressRoot).gravity = Gravity.CENTER
                findViewById<LinearLayout>(R.id.progressFooter).visibility = View.GONE
                this.visibility = View.VISIBLE
                if (state != previousState) fadeIn(findViewById(R.id.loadingLogo))
                // The pulse starts after the fade-in is queued. The fade is a view animation and
                // the pulse is a property animation on scale, so both run at once.
                pulsate(findViewById(R.id.loadingLogo))
            }
            ProgressState.Success -> {
                findViewById<TextView>(R.id.progressTitle).visibility = View.VISIBLE
                findViewById<TextView>(R.id.progressTitle).setText(R.string.success_title)
                // Stops the rotation started in init or in an earlier spinner state.
                findViewById<ImageView>(R.id.spinnerImageView).clearAnimation()
                findViewById<FrameLayout>(R.id.progressSpinnerLayout).visibility = View.GONE
                findViewById<ImageView>(R.id.successTickImageView).visibility = View.VISIBLE
                this.visibility = View.VISIBLE

                // Sends one event per switch into Success.
                if (stateChanged)
                    Analytics.sendEvent(context.getString(R.string.tracking_screen_progress_identity_verified))
            }
            // Same as Success but with no title and no analytics event.
            ProgressState.SuccessTickOnly -> {
                findViewById<TextView>(R.id.progressTitle).visibility = View.GONE
                findViewById<ImageView>(R.id.spinnerImageView).clearAnimation()
                findViewById<FrameLayout>(R.id.progressSpinnerLayout).visibility = View.GONE
                findViewById<ImageView>(R.id.successTickImageView).visibility = View.VISIBLE
                this.visibility = View.VISIBLE
            }
            // Rotation is restarted here because a success state may have cleared it.
            ProgressState.Spinning, ProgressState.Validating -> {
                findViewById<TextView>(R.id.progressTitle).visibility = View.GONE
                findViewById<TextView>(R.id.progressSubtitle).visibility = View.GONE
                findViewById<ImageView>(R.id.spinnerImageView)
                    .startAnimation(AnimationUtils.loadAnimation(context, R.anim.animation_rotate))
                this.visibility = View.VISIBLE
            }
            ProgressState.FinalizingUpload -> {
                findViewById<TextView>(R.id.progressTitle).setText(R.string.loading_finalizing_uploads_title)
                findViewById<TextView>(R.id.progressTitle).visibility = View.VISIBLE
                findViewById<TextView>(R.id.progressSubtitle).visibility = View.GONE
                findViewById<ImageView>(R.id.spinnerImageView)
                    .startAnimation(AnimationUtils.loadAnimation(context, R.anim.animation_rotate))
                this.visibility = View.VISIBLE
                if (stateChanged)
                    Analytics.sendEvent(context.getString(R.string.tracking_screen_progress_finalizing_upload))
            }
            ProgressState.VerifyingLiveness -> {
                findViewById<TextView>(R.id.progressTitle).setText(R.string.loading_title)
                findViewById<TextView>(R.id.progressTitle).visibility = View.VISIBLE
                findViewById<TextView>(R.id.progressSubtitle).visibility = View.VISIBLE
                findViewById<TextView>(R.id.progressSubtitle).setText(R.string.loading_subtitle)
                findViewById<TextView>(R.id.loading_waiting_message).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.spinnerImageView)
                    .startAnimation(AnimationUtils.loadAnimation(context, R.anim.animation_rotate))
                // The close button appears only when a callback is given and the feature toggle
                // allows it. Otherwise the baseline keeps it hidden with no listener.
                if (closeOnClickListener != null &&
                        FeatureToggler.allowClosingWhileVerificationPending) {
                    findViewById<TextView>(R.id.progressSubtitle).visibility = View.VISIBLE
                    findViewById<CivicButton>(R.id.progressClose).visibility = View.VISIBLE
                    findViewById<CivicButton>(R.id.progressClose).setOnClickListener {
                        closeOnClickListener.onSoftCloseIgniteClicked()
                    }
                }
                this.visibility = View.VISIBLE
                if (stateChanged)
                    Analytics.sendEvent(context.getString(R.string.tracking_screen_progress_liveness_verifying))
            }
            // Same as VerifyingLiveness but with a different subtitle and no close button. It
            // sends the same analytics event.
            ProgressState.VerifyingLivenessNotCloseable -> {
                findViewById<TextView>(R.id.progressTitle).setText(R.string.loading_title)
                findViewById<TextView>(R.id.progressTitle).visibility = View.VISIBLE
                findViewById<TextView>(R.id.progressSubtitle).visibility = View.VISIBLE
                findViewById<TextView>(R.id.progressSubtitle).setText(R.string.loading_subtitle_without_closing)
                findViewById<TextView>(R.id.loading_waiting_message).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.spinnerImageView)
                    .startAnimation(AnimationUtils.loadAnimation(context, R.anim.animation_rotate))
                this.visibility = View.VISIBLE
                if (stateChanged)
                    Analytics.sendEvent(context.getString(R.string.tracking_screen_progress_liveness_verifying))
            }
            ProgressState.Confirming -> {
                findViewById<TextView>(R.id.progressTitle).setText(R.string.loading_confirming_title)
                findViewById<TextView>(R.id.progressTitle).visibility = View.VISIBLE
                findViewById<TextView>(R.id.progressSubtitle).visibility = View.GONE
                findViewById<ImageView>(R.id.spinnerImageView)
                    .startAnimation(AnimationUtils.loadAnimation(context, R.anim.animation_rotate))
                this.visibility = View.VISIBLE
                if (stateChanged)
                    Analytics.sendEvent(context.getString(R.string.tracking_screen_progress_finalizing_identity))
            }
            // Unlike the other titled spinner states, Loading sends no analytics event.
            ProgressState.Loading -> {
                findViewById<TextView>(R.id.progressTitle).visibility = View.VISIBLE
                findViewById<TextView>(R.id.progressTitle).setText(R.string.loading_title_loading)
                findViewById<TextView>(R.id.progressSubtitle).visibility = View.GONE
                findViewById<ImageView>(R.id.spinnerImageView)
                    .startAnimation(AnimationUtils.loadAnimation(context, R.anim.animation_rotate))
                this.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Plays the fadein view animation. It replaces any view animation already on the image.
     */
    private fun fadeIn(image: ImageView) {
        image.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fadein))
    }

    /**
     * Each single-value holder animates from the view's current scale to 1.02. With 800 ms per run
     * and REVERSE repeat, a view at 1.0 grows to 1.02 and shrinks back in 1600 ms, forever, until
     * setState cancels it.
     */
    private fun pulsate(image: ImageView) {
        val scaleXHolder = PropertyValuesHolder.ofFloat(
                "scaleX", 1.02f)

        val scaleYHolder = PropertyValuesHolder.ofFloat(
                "scaleY", 1.02f)

        val pulsator = ObjectAnimator.ofPropertyValuesHolder(image,
                scaleXHolder,
                scaleYHolder)

        pulsator.duration = 800
        pulsator.repeatCount = ObjectAnimator.INFINITE
        pulsator.repeatMode = ObjectAnimator.REVERSE

        pulsator.start()

        // A new animator is made on each switch into LoadingLogo. Keeping it here lets the next
        // state change cancel it.
        this.pulsator = pulsator
    }

    companion object {
        /**
         * Bundle keys that must match between onSaveInstanceState and onRestoreInstanceState.
         */
        private val KEY_STATE = "state"
        private val KEY_SUPER_STATE = "superState"
    }
}
