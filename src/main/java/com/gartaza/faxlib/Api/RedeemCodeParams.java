/*
 * Request body that RedeemCodeTask posts to /redeem, serialized by Gson field name.
 */
package com.gartaza.faxlib.Api;

public class RedeemCodeParams {
    public String userId;
    public String code;
    public String remark;
    public String extra;
}
