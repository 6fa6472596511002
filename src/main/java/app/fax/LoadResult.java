/*
 * Adds nothing to FullLoadData but the three interface types, so a single loaded bundle can be
 * handed to code that expects any of them.
 */
package app.fax;

import com.gartaza.faxlib.Api.FaxNumbersResponse;
import com.gartaza.faxlib.Api.FaxOptions;
import com.gartaza.faxlib.Api.Quota;
import com.gartaza.faxlib.Api.RecordList;
import com.gartaza.faxlib.Api.UserSettings;

import java.util.List;

import core.FaxSetupData;
import model.FaxMessage;

/**
 * The full-load bundle (FullLoadData) as ApiManager.loadData builds it; it also serves under the names
 * the compose screen (core.FaxSetupData), the job details (CurrentFaxJob) and the launcher
 * (core.LoadResult) give it.
 */
public class LoadResult extends FullLoadData implements FaxSetupData, CurrentFaxJob, core.LoadResult {

    /**
     * coverPages fills FullLoadData's account field, and the arguments pass on in the same order,
     * so document stays fifth.
     */
    public LoadResult(RecordList coverPages, Quota quota, List<FaxMessage> messages, UserSettings settings,
                      FaxNumbersResponse document, FaxOptions options) {
        super(coverPages, quota, messages, settings, document, options);
    }
}
