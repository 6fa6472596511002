/*
 * Lets the user pick a phone entry from the contacts app and passes its number and display name to
 * every listener added with addListener. launch hands this object to the ActivityHost's
 * startForResult, which receives the Intent built by getIntent, and returns that call's int;
 * handleResult then reads the picked row.
 */
package app.fax;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;

public class ContactPicker implements PickerResultHandler {
	/**
	 * Created on the first addListener call, so it stays null until then and notifyListeners
	 * checks for that.
	 */
	ArrayList<FaxListCallback> listeners;
	Context context;
	ActivityHost fragment;

	public ContactPicker(ActivityHost fragment){
		this.context = fragment.getHostActivity();
		this.fragment = fragment;
	}

	private void notifyListeners(String number, String name){
		if(this.listeners != null) {
			ArrayList<FaxListCallback> localListeners = this.listeners;
			for (int i = 0, count = localListeners.size(); i < count; ++i) {
				FaxListCallback listener = localListeners.get(i);
				listener.onItemSelected(number, name);
			}
		}
	}
	@Override
	public void handleResult(int resultCode, Intent result) {
		// Any other result code, such as a cancelled pick, leaves listeners uncalled.
		if (Activity.RESULT_OK == resultCode) {
			Cursor c = null;
			Uri contactData = result.getData();
			try {
				String[] fields = new String[] {
						ContactsContract.Data.DATA1,
						ContactsContract.Data.DISPLAY_NAME
				};
				// Only the first returned row is used, and the cursor is closed in finally even if
				// the query or a read throws.
				c = context.getContentResolver().query(contactData, fields, null, null, null);
				if (c != null && c.moveToFirst()) {
					int colDATA1 = c.getColumnIndex(ContactsContract.Data.DATA1);
					int colName = c.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
					notifyListeners(c.getString(colDATA1), c.getString(colName));
				}
			}finally {
				if (c != null) {
					c.close();
				}
			}
		}
	}

	public void addListener(FaxListCallback listener){
		if(this.listeners == null){
			this.listeners = new ArrayList<FaxListCallback>();
		}
		this.listeners.add(listener);
	}

	public int launch(){
		return this.fragment.startForResult(this);
	}

	@Override
	public Intent getIntent() {
		Intent pickContactIntent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
		// The phone content type makes the picker offer phone entries, so DATA1 of the picked row
		// holds a number.
		pickContactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
		return pickContactIntent;
	}
}
