/*
 * Body for VerifyTask; items starts empty, and the caller adds one PurchaseItem per store
 * purchase.
 */
package com.gartaza.faxlib.Api;

import java.util.ArrayList;
import java.util.List;

public class VerifyRequest {
    public String userId;
    public String sessionToken;
    public List<PurchaseItem> items = new ArrayList<>();

    public VerifyRequest(String userId, String sessionToken) {
        this.userId = userId;
        this.sessionToken = sessionToken;
    }
}
