/*
 * Returns a price query result to a PriceQueryCallback, either from a single cached
 * CreditEntryData row or from the server. queryPriceWithRetry parses the cached JSON first. A
 * broken row is deleted and the method calls itself again, and a row that has not expired is
 * returned at once. Otherwise a PriceQueryTask is sent with the cached version, or with an empty
 * id when there is no usable cache. The response then creates the row, refreshes only its
 * timestamp on notModified, or replaces its content, before the callback runs.
 */
package fax.app;

import android.content.Context;
import android.util.Log;

import com.gartaza.faxlib.Api.ApiCallback;
import com.gartaza.faxlib.Api.ApiResponse;
import com.gartaza.faxlib.Api.FaxNumbersResponse;
import com.gartaza.faxlib.Api.PhoneNumberInfo;
import com.gartaza.faxlib.Api.PriceQueryRequest;
import com.gartaza.faxlib.Api.PriceQueryResponse;
import com.gartaza.faxlib.Api.PriceQueryResult;
import com.gartaza.faxlib.Api.PriceQueryTask;
import com.gartaza.faxlib.Api.ProgressHandler;

import java.util.Date;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;
import model.Account;
import model.CreditEntryData;
import model.CreditEntryData_Table;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.google.gson.Gson;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PriceQueryHelper {

  public static final Gson gson = new Gson();
  static final Logger logger = LoggerFactory.getLogger("CreditEntryDataUtil");

  /**
   * A null loader gives null; otherwise the method returns the loader's query result for the
   * country.
   */
  public static PhoneNumberInfo fetchQueryResult(String country, CountryLoader countryLoader) {
    if (countryLoader == null) return null;
    return countryLoader.query(country).getResult();
  }

  public static CreditEntryData loadCreditEntry() {
    // The cache is a single row with id 1, and the save paths below write to that same id.
    return new Select()
        .from(CreditEntryData.class)
        .where(CreditEntryData_Table.id.eq(1L))
        .querySingle();
  }

  public static void queryPrice(Context context, final PriceQueryCallback callback, ProgressHandler request) {
    queryPriceWithRetry(context, callback, request, 0);
  }

  public static void queryPriceWithRetry(final Context context, final PriceQueryCallback callback, ProgressHandler request, int expiration) {
    final CreditEntryData creditEntry = loadCreditEntry();
    PriceQueryResult oldFaxNumbersResult = null;
    final String entryId;

    if(creditEntry != null) {
      try {
        oldFaxNumbersResult = gson.fromJson(creditEntry.getResultJson(), PriceQueryResult.class);

        if (oldFaxNumbersResult != null) {

          // An empty entries or prices list counts as a broken cache. The row is deleted and the
          // method starts over, so the next pass reloads the table and, once the row is gone,
          // queries the server with an empty entryId.
          if (oldFaxNumbersResult.entries.size() == 0 || oldFaxNumbersResult.prices.size() == 0) {
            logger.error("delete the record and restart");
            ApiManager.database.executeTransaction(new ITransaction() {
              @Override
              public void execute(DatabaseWrapper db) {
                creditEntry.delete(db);
              }
            });
            queryPriceWithRetry(context, callback, request, expiration);
            return;
          }
          // The stored version is sent with the request, so the server can answer notModified
          // instead of sending a full result.
          entryId = creditEntry.getVersion();

          // A fresh cache is served with no network call while the expiry computed from updatedAt
          // and expiration is still in the future; queryPrice passes 0 as expiration.
          if (DateFormatter.expiryDate(creditEntry.getUpdatedAt(), expiration).after(new Date())) {
            logger.debug("use old PriceQueryResult");
            callback.onResult(true, oldFaxNumbersResult);
            return;
          }
        } else {
          entryId = "";
        }
      } catch (Exception e) {
        // Any failure while parsing or checking the cached row, such as malformed JSON, is handled
        // like the empty case: the row is deleted and the method tries again.
        logger.error(String.format("load data error : %s", e.getMessage()));
        logger.error("delete the record and restart");
        ApiManager.database.executeTransaction(new ITransaction() {
          @Override
          public void execute(DatabaseWrapper db) {
            creditEntry.delete(db);
          }
        });
        queryPriceWithRetry(context, callback, request, expiration);
        return;
      }
    } else {
      entryId = "";
    }

    Account account = SessionManager.getAccount();
    // Without a signed-in account, the callback gets a failure and no request is sent.
    if (account == null) {
      callback.onResult(false, null);
      return;
    }

    PriceQueryRequest apiRequest = new PriceQueryRequest(account.getAccountId(), entryId);
    final String existingId = entryId;
    final PriceQueryResult cachedResponse = oldFaxNumbersResult;

    PriceQueryTask apiCall = new PriceQueryTask(context, request);
    apiCall.setCallback(new ApiCallback<PriceQueryResponse>() {
      @Override
      public void onResult(ApiResponse<PriceQueryResponse> response) {
        if (response.isSuccessful()) {
          PriceQueryResponse result = response.getData();

          // With no usable cache, the full response JSON is stored as row 1 together with its
          // version and the current time.
          if (existingId.isEmpty()) {
            logger.debug("Create new creditEntryData");
            final CreditEntryData newEntry = new CreditEntryData();
            newEntry.setResultJson(result.json);
            newEntry.setId(1L);
            newEntry.setUpdatedAt(new Date());
            newEntry.setVersion(result.priceQueryResult.version);

            ApiManager.database.executeTransaction(new ITransaction() {
              @Override
              public void execute(DatabaseWrapper db) {
                newEntry.save(db);
              }
            });

            callback.onResult(true, result.priceQueryResult);
          } else {
            // The server reports the cached version as current, so only updatedAt is refreshed,
            // which restarts the expiry window, and the already parsed cached result is returned.
            if (result.priceQueryResult.notModified) {
              creditEntry.setUpdatedAt(new Date());
              ApiManager.database.executeTransaction(new ITransaction() {
                @Override
                public void execute(DatabaseWrapper db) {
                  creditEntry.update(db);
                }
              });

              callback.onResult(true, cachedResponse);
            } else {
              // A new version overwrites the JSON, timestamp and version in the existing row
              // before the fresh result is returned.
              creditEntry.setResultJson(result.json);
              creditEntry.setUpdatedAt(new Date());
              creditEntry.setVersion(result.priceQueryResult.version);

              ApiManager.database.executeTransaction(new ITransaction() {
                @Override
                public void execute(DatabaseWrapper db) {
                  creditEntry.save(db);
                }
              });

              callback.onResult(true, result.priceQueryResult);
            }
          }
        } else {
          // An unsuccessful response leaves the cached row unchanged.
          callback.onResult(false, null);
        }
      }
    });

    String TAG = "abc";
    Log.d(TAG, "going to queryPrice");
    apiCall.execute(apiRequest);
  }
}
