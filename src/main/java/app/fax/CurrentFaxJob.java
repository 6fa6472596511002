/*
 * Asks only for getDocument, which FullLoadData already supplies, so its subclasses implement this
 * with no new code.
 */
package app.fax;

import com.gartaza.faxlib.Api.FaxNumbersResponse;

/**
 * The full-load bundle (FullLoadData) as the job details read it: the price document.
 */
public interface CurrentFaxJob {
    FaxNumbersResponse getDocument();
}
