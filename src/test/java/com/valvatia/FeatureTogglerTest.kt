/*
 * Checks that FeatureToggler.setFeatures changes only the flags it recognises and that reset
 * restores the defaults. tearDown resets after each test so the shared flags do not leak between
 * tests.
 */
package com.valvatia

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class FeatureTogglerTest {
    @After
    fun tearDown() = FeatureToggler.reset()

    private fun flags() = listOf(
        FeatureToggler.forceAuthentication, FeatureToggler.processingResultEnabled, FeatureToggler.allowPrefilledEmailEditing,
        FeatureToggler.zoomEnabled, FeatureToggler.allowClosingWhileVerificationPending, FeatureToggler.enableInitializationTasks
    )

    @Test
    fun `setFeatures applies the known keys, skips nulls and unknown keys, and reset restores the defaults`() {
        FeatureToggler.setFeatures(
            mapOf(
                "forceAuthentication" to true, "processingResultEnabled" to false, "allowPrefilledEmailEditing" to true,
                "allowClosingWhileVerificationPending" to null, "enableInitializationTasks" to true, "zoomEnabled" to false
            )
        )
        // zoomEnabled stays at its default true even though the map gives false. The null for
        // allowClosingWhileVerificationPending leaves that flag at false.
        assertEquals(listOf(true, false, true, true, false, true), flags())

        FeatureToggler.reset()
        assertEquals(listOf(false, true, false, true, false, false), flags())
    }
}
