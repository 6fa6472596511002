/*
 * One implementation per row kind lets the list adapter draw rows without knowing their layouts.
 */
package holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Draws one kind of row of the compose list: reuses convertView when given, else inflates one.
 */
public interface RowBinder {
    View inflate(LayoutInflater inflater, View convertView, ViewGroup parent, Object item);
}
