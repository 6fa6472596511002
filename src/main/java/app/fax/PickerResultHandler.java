/*
 * Contract for pickers: supply the launch Intent, then receive its result.
 */
package app.fax;

import android.content.Intent;

public interface PickerResultHandler {
	public void handleResult(int resultCode, Intent data);
	public Intent getIntent();
}
