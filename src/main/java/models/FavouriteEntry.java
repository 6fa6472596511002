/*
 * A DBFlow row for one saved number of a favourite group, linked to the group by its id and
 * searchable by name or number.
 */
package models;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;

import app.fax.ui.Searchable;
import app.model.FavoriteItem;
import core.AppDatabase;

/**
 * One fax number of a favourite group: name is the person or label, phoneNumber the fax number.
 */
@Table(database = AppDatabase.class)
public class FavouriteEntry extends BaseModel implements Searchable {
    /**
     * Null until the row is first saved, when the database assigns it.
     */
    @PrimaryKey(autoincrement = true)
    Long id;
    /** The id of the favourite group it belongs to. */
    @Column
    Long favouriteId;
    @Column
    public String name;
    @Column
    public String phoneNumber;
    @Column
    public Date addedDate;

    public Long getId() {
        return id;
    }

    public void setFavourite(FavoriteItem favourite) {
        // Keeps only the group's id, not a reference to the group.
        favouriteId = favourite.getId();
    }

    @Override
    public boolean matches(String criteria) {
        // Lowercased once and reused for both fields. A match in either name or number is enough,
        // and a null criteria throws NullPointerException.
        criteria = criteria.toLowerCase();
        return (name != null && name.toLowerCase().contains(criteria))
                || (phoneNumber != null && phoneNumber.toLowerCase().contains(criteria));
    }

    /** setFavourite under the name the job details use. */
    public void setGroup(FavoriteItem favourite) {
        // Same effect as setFavourite.
        setFavourite(favourite);
    }
}
