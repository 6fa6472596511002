/*
 * Builds the alert text shown after numbers are added and tests whether a recipient's fax went
 * through; summarize is another name for buildSummary.
 */
package util;

/**
 * What adding a batch of fax numbers did, for the alert after it.
 */
public class RecipientStatus {
    /**
     * added numbers have a price, skipped ones were already there and were left out, noPrice
     * ones were added without a price for their country. "" when none was skipped or lacks a
     * price: nothing to report then.
     */
    public static String buildSummary(int added, int skipped, int noPrice) {
        if (skipped == 0 && noPrice == 0) {
            return "";
        }
        StringBuilder summary = new StringBuilder();
        // The first count includes the unpriced numbers, since they were added too. For example,
        // added 3, skipped 1, noPrice 2 gives "5 number(s) added.", then one line for the 1
        // skipped and one for the 2 unpriced.
        summary.append(String.format("%d number(s) added.", added + noPrice));
        if (skipped > 0) {
            summary.append(String.format("\n%d number(s) already in the list were skipped.", skipped));
        }
        if (noPrice > 0) {
            summary.append(String.format("\n%d number(s) have no price for their country.", noPrice));
        }
        return summary.toString();
    }

    /** The fax reached this recipient (status "SENT"). */
    public static boolean isSuccessful(model.FaxRecipient recipient) {
        // The constant is the receiver, so a null statusCode gives false instead of throwing.
        return fax.app.JobStatusHelper.SENT.equals(recipient.statusCode);
    }

    public static String summarize(int added, int skipped, int noPrice) {
        return buildSummary(added, skipped, noPrice);
    }
}
