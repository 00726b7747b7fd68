package com.syvavia.ekosdk.internal.data.converter

import com.syvavia.ekosdk.EkoCategoryIds
import org.junit.Assert.assertEquals
import org.junit.Test

class EkoCategoriesTypeConverterTest {

    private val converter = EkoCategoriesTypeConverter()

    /** The community-by-category query matches '%"<id>"%' on this column, so each id is stored in quotes. */
    @Test
    fun idsAreStoredQuotedAndReadBack() {
        val stored = converter.ekoCategoriesToString(EkoCategoryIds(listOf("cat-1", "cat-12")))
        assertEquals("""["cat-1","cat-12"]""", stored)
        assertEquals(listOf("cat-1", "cat-12"), converter.stringToEkoCategories(stored))
        assertEquals(emptyList<String>(), converter.stringToEkoCategories(null))
    }
}
