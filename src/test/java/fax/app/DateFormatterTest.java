/*
 * Checks DateFormatter: parsing of UTC server timestamps, null for unparsable text, and that add
 * and expiryDate move a date forward in minutes and seconds.
 */
package fax.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateFormatterTest {

    @Test
    public void serverDatesParseAsUtcAndWindowsStepInMinutesAndSeconds() {
        Date cancelled = DateFormatter.parse("2024-05-01T08:30:00Z");
        // The trailing Z makes it UTC: 2024-05-01 00:00 UTC is 1714521600 s, plus 8.5 h (30600 s)
        // gives 1714552200 s, whatever the default zone.
        assertEquals(1714552200000L, cancelled.getTime());
        assertNull(DateFormatter.parse("not a date"));

        // a refresh a minute ago is due again, one ten seconds ago is not
        Date now = new Date();
        // 61 s ago plus one minute is 1 s before now, so not after it; 10 s ago plus one minute is
        // 50 s ahead.
        assertFalse(DateFormatter.add(new Date(now.getTime() - 61000L), 1).after(now));
        assertTrue(DateFormatter.add(new Date(now.getTime() - 10000L), 1).after(now));

        // a price table cached for 24 h is stale a day later, one cached with 0 s at once
        Date updated = new Date(now.getTime() - 1000);
        assertTrue(DateFormatter.expiryDate(updated, 24 * 3600).after(now));
        assertFalse(DateFormatter.expiryDate(updated, 0).after(now));
    }
}
