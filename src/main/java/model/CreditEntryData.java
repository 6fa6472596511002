/*
 * A DBFlow row caching the price list: the raw JSON answer, the version it came with and the time
 * it was stored. The caller sets every field, including the id.
 */
package model;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;

import core.AppDatabase;

/**
 * The cached price list: the server's answer as JSON, its version and when it was stored.
 */
@Table(database = AppDatabase.class)
public class CreditEntryData extends BaseModel {
    /**
     * Not autoincremented. The caller picks the id, and saving with an existing id replaces that
     * cached row.
     */
    @PrimaryKey
    long id;
    @Column
    String resultJson;
    @Column
    String version;
    @Column
    Date updatedAt;

    public void setId(long id) {
        this.id = id;
    }

    public String getResultJson() {
        return resultJson;
    }

    public void setResultJson(String resultJson) {
        this.resultJson = resultJson;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }
}
