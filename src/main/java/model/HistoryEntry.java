/*
 * A DBFlow row identified only by an autoincremented id.
 */
package model;

import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

import core.AppDatabase;

/**
 * An entry of the history details list that its details screen may ask to delete.
 */
@Table(database = AppDatabase.class)
public class HistoryEntry extends BaseModel {
    /**
     * Null until the row is first saved, when the database assigns it.
     */
    @PrimaryKey(autoincrement = true)
    Long id;

    public Long getId() {
        return id;
    }
}
