/*
 * Checks date parsing and formatting: a server timestamp with milliseconds is shown as ISO date,
 * dotted date, time and ISO text without milliseconds, and a dotted date is rejected. It also
 * checks that the UTC "now" value prints as ISO text and that DateUtils reads both date-only and
 * date-time forms.
 */
package ru.jalnezo.simedpatientcommon.core.helpers

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.jalnezo.simedpatientcommon.utils.DateUtils

class DateTimeHelperTest {

    @Test
    fun serverDateTimeIsShownInAppFormats() {
        val helper = DateTimeHelper.parse("2025-03-01T09:05:07.123")!!
        assertEquals("2025-03-01", helper.shortFormattedDate)
        assertEquals("01.03.2025", helper.shortDottedDate)
        assertEquals("09:05:07", helper.time)
        // The milliseconds .123 are dropped from the text form.
        assertEquals("2025-03-01T09:05:07", helper.toString())
        assertNull(DateTimeHelper.parse("01.03.2025"))
    }

    @Test
    fun utcNowIsIsoText() {
        val text = DateTimeHelper().setDateTimeNowUTC().toString()
        assertTrue(text, text.matches(Regex("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}")))
    }

    @Test
    fun dateUtilsParsesBothFormsAndReformats() {
        assertEquals("01.03.2025", DateUtils.reformatDate("2025-03-01T00:00:00"))
        // A date-only value is earlier than noon of the same day.
        assertTrue(DateUtils.fromString("2025-03-01") < DateUtils.fromString("2025-03-01T12:00:00"))
        assertTrue(DateUtils.fromString("2000-01-01") < DateUtils.currentDate)
    }
}
