/*
 * Body of the cancel call; Gson sends it as {"faxJobId": ..., "token": ...}.
 */
package com.gartaza.faxlib.Api;

public class CancelRequest {
    public String faxJobId;
    public String token;
}
