/*
 * Collects each entry's phoneNumber in the order getNumbers returns them and joins them with a
 * comma and space; no entries give an empty string.
 */
package fax.app;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.model.FavoriteItem;
import models.FavouriteEntry;

/**
 * The detail line of a favourite's row: its fax numbers, comma separated.
 */
public class FaxNumberFormatter {
    public static String format(FavoriteItem item) {
        List<String> numbers = new ArrayList<>();
        for (FavouriteEntry entry : item.getNumbers()) {
            numbers.add(entry.phoneNumber);
        }
        return TextUtils.join(", ", numbers);
    }
}
