/*
 * A read-only view of loaded data: getDocument gives the price document, and getAccount gives the
 * cover page record list.
 */
package core;

import com.gartaza.faxlib.Api.FaxNumbersResponse;
import com.gartaza.faxlib.Api.RecordList;

/**
 * The full-load bundle (app.fax.FullLoadData) as the compose screen reads it: the price document and
 * the cover pages.
 */
public interface FaxSetupData {
    FaxNumbersResponse getDocument();

    RecordList getAccount();
}
