/*
 * A Parcelable name-and-detail pair that matches a query by case-insensitive substring in either
 * field.
 */
package app.fax.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchableItem implements Parcelable, Searchable {
    public String name;
    public String detail;

    public SearchableItem() {
        this("", "");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean matches(String criteria) {
        criteria = criteria.toLowerCase();

        // An empty query matches every item, since every string contains the empty string; a null
        // name or detail makes this throw.
        return name.toLowerCase().contains(criteria) || detail.toLowerCase().contains(criteria);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads the fields in this same order, so the two must change together.
        dest.writeString(name);
        dest.writeString(detail);
    }

    public static final Parcelable.Creator<SearchableItem> CREATOR = new Parcelable.Creator<SearchableItem>() {
        @Override
        public SearchableItem createFromParcel(Parcel source) {
            SearchableItem result = new SearchableItem();
            result.name = source.readString();
            result.detail = source.readString();
            return result;
        }

        @Override
        public SearchableItem[] newArray(int size) {
            return new SearchableItem[size];
        }
    };

    public SearchableItem(String name, String detail) {
        this.name = name;
        this.detail = detail;
    }
}
