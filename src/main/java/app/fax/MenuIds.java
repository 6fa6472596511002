/*
 * Menu resource ids, one a fixed literal and two read from the generated R.menu class.
 */
package app.fax;

import com.gartaza.fax886.R;

public final class MenuIds {
    public static final int menuMain = 2131165273;
    public static final int fax_job_cab = R.menu.fax_job_cab;
    public static final int menu_list = R.menu.menu_list;
}
