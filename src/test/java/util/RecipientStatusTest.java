/*
 * Checks that RecipientStatus.buildSummary returns an empty string when no numbers were skipped or
 * lack a price, and otherwise a report of added, skipped and unpriced counts.
 */
package util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RecipientStatusTest {

    @Test
    public void aBatchIsReportedOnlyWhenNumbersWereSkippedOrLackAPrice() {
        assertEquals("", RecipientStatus.buildSummary(5, 0, 0));
        assertEquals("3 number(s) added.\n1 number(s) already in the list were skipped."
                        + "\n1 number(s) have no price for their country.",
                RecipientStatus.buildSummary(2, 1, 1));
    }
}
