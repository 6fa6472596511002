package com.gartaza.faxlib.googledrivebackup;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.gartaza.fax886.R;
import com.google.android.gms.tasks.Tasks;

import app.list.DetailItem;
import fax.app.DialogHelper;

/**
 * OK of the restore confirmation: reads the account id kept in the backup and stores it as
 * pref_restore_uuid, which the app takes as its account on its next start.
 */
public class RestoreConfirmListener implements DialogInterface.OnClickListener {
    final RestoreItemListActivity activity;
    final DetailItem item;

    public RestoreConfirmListener(RestoreItemListActivity activity, DetailItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Tasks.call(activity.driveService.executor, () -> activity.driveService.readUuid(item.extras))
                .addOnSuccessListener(activity, uuid -> {
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("pref_restore_uuid", uuid).apply();
                    DialogHelper.showAlert(activity, "", activity.getString(R.string.restore_next_start_message));
                })
                .addOnFailureListener(activity, e -> DialogHelper.showAlert(activity, "", activity.getString(R.string.restore_failed_message)));
    }
}
