package fax.app;

import android.content.Context;
import android.util.Log;

import com.gartaza.faxlib.Api.ApiCallback;
import com.gartaza.faxlib.Api.ApiResponse;
import com.gartaza.faxlib.Api.FaxNumbersResponse;
import com.gartaza.faxlib.Api.PriceQueryRequest;
import com.gartaza.faxlib.Api.PriceQueryResponse;
import com.gartaza.faxlib.Api.PriceQueryResult;
import com.gartaza.faxlib.Api.PriceQueryTask;
import com.gartaza.faxlib.Api.ProgressHandler;

import java.util.Date;

import ee.g_2;
import fe.d_2;
import model.Account;
import model.CreditEntryData;
import model.CreditEntryData_Table;
import xd.n_2;

public class PriceQueryHelper {

  public static final ya.e_2 csvWriter = new ya.e_2();
  static final xi.d_2 logger = xi.f_2.l("CreditEntryDataUtil");

  public static FaxNumbersResponse fetchQueryResult(String country, CountryLoader countryLoader) {
    if (countryLoader == null) return null;
    return countryLoader.query(country).getResult();
  }

  /**
   * Returns the single cached row with id 1, or null when none exists.
   */
  public static CreditEntryData loadCreditEntry() {
    return new n_2()
        .a(CreditEntryData.class)
        .l(CreditEntryData_Table.id.c(1L))
        .f();
  }

  public static void queryPrice(Context context, final PriceQueryCallback callback, ProgressHandler request) {
    queryPriceWithRetry(context, callback, request, 0);
  }

  /**
   * Reuses the cached result while DateFormatter.expiryDate(updatedAt, expiration) is still after
   * now. Otherwise it asks the server, sending the stored version. The callback may run before
   * this method returns (cache hit, no account) or later from the task.
   */
  public static void queryPriceWithRetry(final Context context, final PriceQueryCallback callback, ProgressHandler request, int expiration) {
    final CreditEntryData creditEntry = loadCreditEntry();
    PriceQueryResult oldFaxNumbersResult = null;
    final String entryId;

    if(creditEntry != null) {
      try {
        oldFaxNumbersResult = csvWriter.k(creditEntry.getResultJson(), PriceQueryResult.class);

        if (oldFaxNumbersResult != null) {

          // A result with no entries or no prices is treated as unusable, like a parse error,
          // rather than as a valid empty price list.
          if (oldFaxNumbersResult.entries.size() == 0 || oldFaxNumbersResult.prices.size() == 0) {
            logger.a("delete the record and restart");
            ApiManager.database.d(new d_2() {
              @Override
              public void a(g_2 db) {
                creditEntry.j(db);
              }
            });
            // The retry reads the row again, so the recursion stops only once the deletion is
            // visible to loadCreditEntry.
            queryPriceWithRetry(context, callback, request, expiration);
            return;
          }
          entryId = creditEntry.getVersion();

          if (DateFormatter.expiryDate(creditEntry.getUpdatedAt(), expiration).after(new Date())) {
            logger.b("use old PriceQueryResult");
            callback.onResult(true, oldFaxNumbersResult);
            return;
          }
        } else {
          // An empty entryId makes the response handler create a new row rather than update this
          // one.
          entryId = "";
        }
      } catch (Exception e) {
        logger.a(String.format("load data error : %s", e.getMessage()));
        logger.a("delete the record and restart");
        ApiManager.database.d(new d_2() {
          @Override
          public void a(g_2 db) {
            creditEntry.j(db);
          }
        });
        queryPriceWithRetry(context, callback, request, expiration);
        return;
      }
    } else {
      entryId = "";
    }

    Account account = SessionManager.getAccount();
    // This is reached both with no cache and with an expired cache; neither case returns the old
    // result without an account.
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
      public void onComplete(ApiResponse<PriceQueryResponse> response) {
        if (response.isSuccessful()) {
          PriceQueryResponse result = response.getData();

          if (existingId.isEmpty()) {
            logger.b("Create new creditEntryData");
            final CreditEntryData newEntry = new CreditEntryData();
            newEntry.setResultJson(result.json);
            // Fixed id 1 is the only row loadCreditEntry ever reads.
            newEntry.setId(1L);
            newEntry.setUpdatedAt(new Date());
            newEntry.setVersion(result.priceQueryResult.version);

            ApiManager.database.d(new d_2() {
              @Override
              public void a(g_2 db) {
                newEntry.p(db);
              }
            });

            callback.onResult(true, result.priceQueryResult);
          } else {
            // The result is unchanged, so only updatedAt moves forward. That restarts the expiry,
            // and the copy parsed from the row is returned.
            if (result.priceQueryResult.notModified) {
              creditEntry.setUpdatedAt(new Date());
              ApiManager.database.d(new d_2() {
                @Override
                public void a(g_2 db) {
                  creditEntry.q(db);
                }
              });

              callback.onResult(true, cachedResponse);
            } else {
              creditEntry.setResultJson(result.json);
              creditEntry.setUpdatedAt(new Date());
              creditEntry.setVersion(result.priceQueryResult.version);

              ApiManager.database.d(new d_2() {
                @Override
                public void a(g_2 db) {
                  creditEntry.p(db);
                }
              });

              callback.onResult(true, result.priceQueryResult);
            }
          }
        } else {
          callback.onResult(false, null);
        }
      }
    });

    String TAG = "abc";
    Log.d(TAG, "going to queryPrice");
    apiCall.execute(apiRequest);
  }
}
