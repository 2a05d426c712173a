/*
 * Checks DateHelper's conversion between Date and the SOAP wire string: it writes the offset with
 * a colon in the default time zone, and it reads back strings with or without milliseconds and
 * with a numeric or Z offset. Strings without an offset, or with an offset lacking its colon, read
 * as null. Each test sets the JVM default zone itself, and restoreZone puts the saved zone back
 * after every test.
 */
package com.tellelin.android.util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The wire date rules of the SOAP calls (sent with a colon in the offset; read forms). */
@RunWith(RobolectricTestRunner.class)
public class DateHelperTest {

    /** 2015-03-01T08:20:30.123Z */
    private static final Date DATE = new Date(1425198030123L);

    /**
     * Captured when JUnit creates the instance for each test, and put back in restoreZone, so zone
     * changes do not leak into later tests.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void aSentDateCarriesAColonInItsOffsetAndReadsBack() {
        // The printed hour follows the default zone: DATE is 08:20:30.123 UTC, so +02:00 prints
        // 10:20:30.123 and -05:00 prints 03:20:30.123.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        assertEquals("2015-03-01T10:20:30.123+02:00", DateHelper.dateToDateWSString(DATE));
        assertEquals(DATE, DateHelper.dateWSStringToDate(DateHelper.dateToDateWSString(DATE)));
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
        assertEquals("2015-03-01T03:20:30.123-05:00", DateHelper.dateToDateWSString(DATE));
        assertEquals(DATE, DateHelper.dateWSStringToDate(DateHelper.dateToDateWSString(DATE)));

        // Milliseconds and the offset may be left out or written as Z
        Date noMillis = new Date(1425198030000L);
        assertEquals(noMillis, DateHelper.dateWSStringToDate("2015-03-01T10:20:30+02:00"));
        assertEquals(noMillis, DateHelper.dateWSStringToDate("2015-03-01T03:20:30-05:00"));
        assertEquals(noMillis, DateHelper.dateWSStringToDate("2015-03-01T08:20:30Z"));
        assertEquals(DATE, DateHelper.dateWSStringToDate("2015-03-01T08:20:30.123Z"));
    }

    @Test
    public void aReadDateWithoutOffsetOrWithoutItsColonIsNull() {
        // A string without an offset and one with "+0200" both read as null.
        assertNull(DateHelper.dateWSStringToDate("2015-03-01T10:20:30.123"));
        assertNull(DateHelper.dateWSStringToDate("2015-03-01T10:20:30.123+0200"));
    }
}
