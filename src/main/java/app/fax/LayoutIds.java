/*
 * Layout resource ids: three fixed literal values and one taken from the generated R.layout class.
 */
package app.fax;

import com.gartaza.fax886.R;

public final class LayoutIds {
    public static final int layoutMain = 2130903042;
    public static final int layoutList = 2130903059;
    public static final int layoutItem = 2130903060;
    public static final int dialogContactNumber = R.layout.dialogContactNumber;
}
