/*
 * Reply of the account status call; ApiClient.fetchOptions reads only its options.
 */
package com.gartaza.faxlib.Api;

public class AccountStatus {
    public FaxOptions options;
}
