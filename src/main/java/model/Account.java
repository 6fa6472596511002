package model;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;

import core.AppDatabase;

/**
 * The user's account at the fax service, as the server gives it; the current one is kept by
 * SessionManager. Credits are decimal numbers as text.
 */
@Table(database = AppDatabase.class)
public class Account extends BaseModel {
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
}
