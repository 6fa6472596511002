/*
 * Gson fills it from the replies of /user/create, /user/update and /redeem, among others;
 * UserService.updateUserInfo posts it nested under userInfo beside the token.
 */
package com.gartaza.faxlib.Api;

import java.math.BigDecimal;

/**
 * The user's account as the service knows it. An update sends it whole; the service takes email,
 * fullName, pageSize and pushToken from it. The app keeps its copy in model.Account.
 */
public class UserInfo {
    public String userId;
    public String uuid;
    public String token;
    public String accountNo;
    public String fullName;
    public String email;
    public String pageSize;
    public String pushToken;
    public BigDecimal credits;
    public BigDecimal freeCredits;
    public String creditType;
    public boolean hasWebPortal;
}
