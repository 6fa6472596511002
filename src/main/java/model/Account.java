/*
 * A DBFlow row holding the signed-in user's account, converted to and from the service's UserInfo
 * and updated in place by quota refreshes. Amounts are kept as plain decimal text and turned back
 * into BigDecimal only when a UserInfo is built. Setter changes live in memory until the row is
 * saved, for instance through setProfile.
 */
package model;

import com.gartaza.faxlib.Api.Quota;
import com.gartaza.faxlib.Api.UserInfo;
import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.math.BigDecimal;

import java.util.Date;

import core.AppDatabase;

/**
 * The user's account at the fax service, as the server gives it; the current one is kept by
 * SessionManager. Credits are decimal numbers as text.
 */
@Table(database = AppDatabase.class)
public class Account extends BaseModel {
    /**
     * userId is the primary key, so saving another account with the same id overwrites the row.
     */
    @PrimaryKey
    String userId;
    @Column
    String uuid;
    @Column
    String token;
    @Column
    String accountNo;
    @Column
    String fullName;
    @Column
    String email;
    @Column
    String credits;
    @Column
    String freeCredits;
    /** "M" for a monthly quota. */
    @Column
    String creditType;
    @Column
    String pageSize;
    @Column
    String renewPlanUrl;
    /** Milliseconds; above zero for a monthly plan. */
    @Column
    long cutOffDate;
    @Column
    long serviceEndDate;
    @Column
    boolean webPortal;
    @Column
    String pushToken;
    @Column
    Date tokenDate;

    public String getUserId() {
        return userId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getToken() {
        return token;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public String getFullName() {
        return fullName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCredits() {
        return credits;
    }

    public String getFreeCredits() {
        return freeCredits;
    }

    public String getCreditType() {
        return creditType;
    }

    public String getPageSize() {
        return pageSize;
    }

    public String getRenewPlanUrl() {
        return renewPlanUrl;
    }

    public long getCutOffDate() {
        return cutOffDate;
    }

    public long getServiceEndDate() {
        return serviceEndDate;
    }

    public boolean hasWebPortal() {
        return webPortal;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public void setTokenDate(Date tokenDate) {
        this.tokenDate = tokenDate;
    }

    /** The account as the service sent it, to be stored. */
    public static Account fromUserInfo(UserInfo info) {
        // renewPlanUrl, cutOffDate, serviceEndDate and tokenDate are not taken from UserInfo, so
        // they stay null or zero here.
        Account account = new Account();
        account.userId = info.userId;
        account.uuid = info.uuid;
        account.token = info.token;
        account.accountNo = info.accountNo;
        account.fullName = info.fullName;
        account.email = info.email;
        account.pageSize = info.pageSize;
        account.pushToken = info.pushToken;
        // toPlainString keeps exponents out of the text. For example, a credit of 1E+3 is stored
        // as "1000" and parses back to the same amount.
        account.credits = text(info.credits);
        account.freeCredits = text(info.freeCredits);
        account.creditType = info.creditType;
        account.webPortal = info.hasWebPortal;
        return account;
    }

    /** The account in the form the service takes it in an update. */
    public UserInfo getUserInfo() {
        UserInfo info = new UserInfo();
        info.userId = userId;
        info.uuid = uuid;
        info.token = token;
        info.accountNo = accountNo;
        info.fullName = fullName;
        info.email = email;
        info.pageSize = pageSize;
        info.pushToken = pushToken;
        // Empty text counts as null because new BigDecimal("") throws NumberFormatException. Any
        // other text that is not a number throws too.
        info.credits = credits == null || credits.isEmpty() ? null : new BigDecimal(credits);
        info.freeCredits = freeCredits == null || freeCredits.isEmpty() ? null : new BigDecimal(freeCredits);
        info.creditType = creditType;
        info.hasWebPortal = webPortal;
        return info;
    }

    public void setQuota(Quota quota) {
        // Only the three credit fields change and nothing is saved. The account must be saved
        // separately for the new quota to last.
        credits = text(quota.credits);
        freeCredits = text(quota.freeCredits);
        creditType = quota.creditType;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Keeps null amounts null instead of turning them into text.
     */
    static String text(BigDecimal amount) {
        return amount == null ? null : amount.toPlainString();
    }

    /** The name, or the account number while the user has given none. */
    public String getAccountName() {
        // Null and empty names both fall back. For example, fullName "" with accountNo "A12" gives
        // "A12".
        return fullName != null && !fullName.isEmpty() ? fullName : accountNo;
    }

    /**
     * From here to getQuotaMode, each getter is an alias that returns an existing field under
     * another name.
     */
    public String getAccountId() {
        return getUserId();
    }

    public String getId() {
        return getUserId();
    }

    public String getSessionToken() {
        return getToken();
    }

    public String getFreeQuota() {
        return getFreeCredits();
    }

    public String getQuotaMode() {
        return getCreditType();
    }

    /**
     * Saves through the given database wrapper, so the save can join a transaction the caller
     * holds. It returns DBFlow's save result.
     */
    public boolean setProfile(DatabaseWrapper wrapper) {
        return save(wrapper);
    }
}
