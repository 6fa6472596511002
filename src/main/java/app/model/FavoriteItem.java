/*
 * Stores a favourite group as a DBFlow table row and carries it between screens as a Parcelable.
 * Its entries live in the FavouriteEntry table, are loaded lazily by this item's id, and stay
 * cached until getEntries forces a reload. The insert, update and delete overloads run the model's
 * own operations against the DbSession's wrapper. Only id, name, createdAt and sortOrder are
 * parcelled, so a recreated item loads its numbers again on first use.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.sql.language.OrderBy;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;
import java.util.List;

import app.database.DbSession;
import app.fax.ui.IdentifiedItem;
import app.fax.ui.Searchable;
import core.AppDatabase;
import models.FavouriteColumns;
import models.FavouriteEntry;

/**
 * A named favourite group of fax numbers; the list shows the groups by ascending sortOrder.
 */
@Table(database = AppDatabase.class)
public class FavoriteItem extends BaseModel implements Parcelable, Searchable, IdentifiedItem {
    /**
     * Null until the row is inserted; getItemId then reports 0, so all unsaved items share id 0.
     */
    @PrimaryKey(autoincrement = true)
    Long id;
    @Column
    public String name;
    @Column
    public Date createdAt;
    @Column
    public long sortOrder;

    /**
     * Not a column, and null means not yet loaded.
     */
    List<FavouriteEntry> numbers;

    public FavoriteItem() {
    }

    public Long getId() {
        return id;
    }

    /** The group's entries in the order they were added, loaded on first use. */
    public List<FavouriteEntry> getNumbers() {
        // Once loaded, the list is cached, so entries added to the table later are not seen until
        // getEntries clears it.
        if (numbers == null) {
            numbers = new Select().from(FavouriteEntry.class).where(FavouriteColumns.FAVOURITE_ID.eq(id))
                    .orderBy(OrderBy.fromProperty(FavouriteColumns.DATE)).queryList();
        }
        return numbers;
    }

    /** getNumbers under ActivityFavoriteDetails' name, read again: that screen adds entries. */
    public List<FavouriteEntry> getEntries() {
        numbers = null;
        return getNumbers();
    }

    public long insert(DbSession session) {
        return insert(session.wrapper);
    }

    public boolean update(DbSession session) {
        return update(session.wrapper);
    }

    public boolean delete(DbSession session) {
        return delete(session.wrapper);
    }

    @Override
    public boolean matches(String criteria) {
        // Example: the name "Office Fax" matches the criteria "fax". criteria must be non-null,
        // and a null name never matches.
        return name != null && name.toLowerCase().contains(criteria.toLowerCase());
    }

    @Override
    public long getItemId() {
        return id != null ? id : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used for id and createdAt because either may be null. createFromParcel
        // reads the same four values in the same order.
        dest.writeValue(id);
        dest.writeString(name);
        // The date travels as epoch milliseconds, or as null.
        dest.writeValue(createdAt != null ? createdAt.getTime() : null);
        dest.writeLong(sortOrder);
    }

    public static final Parcelable.Creator<FavoriteItem> CREATOR = new Parcelable.Creator<FavoriteItem>() {
        @Override
        public FavoriteItem createFromParcel(Parcel source) {
            FavoriteItem item = new FavoriteItem();
            item.id = (Long) source.readValue(Long.class.getClassLoader());
            item.name = source.readString();
            Long createdAt = (Long) source.readValue(Long.class.getClassLoader());
            item.createdAt = createdAt != null ? new Date(createdAt) : null;
            item.sortOrder = source.readLong();
            return item;
        }

        @Override
        public FavoriteItem[] newArray(int size) {
            return new FavoriteItem[size];
        }
    };
}
