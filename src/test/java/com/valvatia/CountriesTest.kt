/*
 * Checks Countries.getCountryForIso. Lookup ignores case and trims surrounding whitespace such as
 * " US\n". An unknown code and a three-letter code both give null.
 */
package com.valvatia

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class CountriesTest {
    @Test
    fun `countries are found by their alpha-2 code, in any case and with surrounding blanks`() {
        val gb = Countries.getCountryForIso("gb")!!
        assertEquals(listOf("GBR", "+44"), listOf(gb.alpha3, gb.displayDialCode))
        val us = Countries.getCountryForIso(" US\n")!!
        assertEquals(listOf("USA", "+1"), listOf(us.alpha3, us.displayDialCode))
        assertNull(Countries.getCountryForIso("XX"))
        assertNull(Countries.getCountryForIso("USA"))
    }
}
