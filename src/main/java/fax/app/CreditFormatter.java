package fax.app;

import util.CurrencyFormatter;

/**
 * CurrencyFormatter under the name FaxListFragment uses.
 */
public class CreditFormatter extends CurrencyFormatter {
}
