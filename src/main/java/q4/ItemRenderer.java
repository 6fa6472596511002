/*
 * Implementations return the row view for rowItem, given the inflater, the parent, and a
 * convertView that may be reused.
 */
package q4;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Draws one kind of row of the job details.
 */
public interface ItemRenderer {
    View render(LayoutInflater inflater, View convertView, ViewGroup parent, Object rowItem);
}
