/*
 * Wraps one SkuDetails and fills a ProductRow with the title, price and description. When the
 * rates map has an entry for the sku, the price text is replaced by a per-page cost. That cost is
 * the store price in major units divided by the entry's rate, each step rounded half-up to two
 * decimals. It is formatted with the shared format, or a currency format looked up from the sku,
 * or a plain format with up to two decimals, and is then put into the pricePerPage resource
 * string.
 */
package app.billing2;

import com.android.billingclient.api.SkuDetails;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.fax.ResourceIds;
import app.holders.ProductRow;
import app.products.ProductBinder;
import app.store.IdentifiedItem;
import fax.app.ApiManager;
import fax.app.CurrencyFormats;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InAppProduct implements ProductBinder {
    static final Logger LOG = LoggerFactory.getLogger("ProductDetailInApp");

    SkuDetails skuDetails;

    InAppProduct(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    @Override
    public void bindPrices(ProductRow row, HashMap<String, IdentifiedItem> rates, DecimalFormat perPageFormat) {
        String tt = skuDetails.getTitle();
        // Matches a title followed by a bracketed suffix, so "100 Credits (Store)" keeps just "100
        // Credits". A title without such a suffix is shown whole.
        String pattern = "([^\\(]+)\\s+\\(([^\\(]+)\\)";
        Pattern r = Pattern.compile(pattern);

        Matcher m = r.matcher(tt);
        if (m.find( )) {
            tt = m.group(1);
        }

        // update dynamic fields
        row.title.setText(tt);
        row.price.setText(skuDetails.getPrice());
        row.description.setText(skuDetails.getDescription());

        // With no rates, or no entry for this sku, the row keeps the plain store price set above.
        if (rates==null) {
            return;
        }
        if (!rates.containsKey(skuDetails.getSku())) {
            return;
        }
        IdentifiedItem item = rates.get(skuDetails.getSku());
        DecimalFormat format = perPageFormat;
        // With no shared format, one is looked up from the sku's currency code.
        if (perPageFormat == null) {
            format = CurrencyFormats.forCurrency(skuDetails.getPriceCurrencyCode());
        }
        // Micros to major units: 4990000 micros becomes 4.99. A rate of 10 then gives 0.499, which
        // rounds half-up to 0.50 per page. A zero rate makes BigDecimal.divide throw
        // ArithmeticException.
        BigDecimal priceDecimal = new BigDecimal(skuDetails.getPriceAmountMicros()).divide(new BigDecimal(1000000), 2, BigDecimal.ROUND_HALF_UP);
        priceDecimal = priceDecimal.divide(item.rate, 2, BigDecimal.ROUND_HALF_UP);
        LOG.debug(String.format("price amount micros: %d, Credits: %s, per page: %s", skuDetails.getPriceAmountMicros(), item.rate.toString(), priceDecimal.toString()));
        if (format != null) {
            String price = format.format(priceDecimal);
            String value = ApiManager.getInstance().getString(ResourceIds.pricePerPage, price);
            row.price.setText(value);
        } else {
            // Used when no currency format was found. Up to two decimals are shown and trailing
            // zeros are dropped, so 0.50 prints as 0.5.
            DecimalFormat format2 = new DecimalFormat();
            format2.setMinimumFractionDigits(0);
            format2.setMaximumFractionDigits(2);
            String price = format2.format(priceDecimal);
            String value = ApiManager.getInstance().getString(ResourceIds.pricePerPage, price);
            row.price.setText(value);
        }
    }
    /**
     * The controller uses this for its price sort, its currency lookup and for launching the
     * purchase.
     */
    public SkuDetails getSkuDetails() {
        return skuDetails;
    }
}
