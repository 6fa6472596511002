/*
 * Lets the user switch scheduling on or off and pick a date and time, then hands both back to the
 * caller on leaving. Starting values come from the launching intent's "enable_schedule" and
 * "schedule_date" extras. After recreation, the saved instance state under the same keys overrides
 * them; onSaveInstanceState writes those keys from the live widgets. The picker is limited to a
 * seven-day window that starts at the next whole minute, and it is enabled only while the switch
 * is on. The back key and the toolbar up button both end in onBackPressed, which builds the
 * result.
 */
package com.gartaza.faxlib.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.Calendar;
import java.util.Date;

import app.fax.LayoutIds2;
import app.fax.ViewIds;

public class ScheduleActivity extends AppCompatActivity {

    Switch scheduleSwitch;
    SingleDateAndTimePicker datePicker;
    TextView statusText;

    /**
     * Mirrors the switch only at creation and at exit; while the screen is open, the switch itself
     * holds the live value.
     */
    private boolean scheduleEnabled;
    Date scheduleDate;

    @Override
    public void onBackPressed() {
        Log.d("abc", "action bar clicked");
        Intent intent = new Intent();

        // Reads the widgets at exit rather than trusting the fields, so the result reflects the
        // user's last edits.
        scheduleEnabled = scheduleSwitch.isChecked();
        scheduleDate = datePicker.getDate();

        intent.putExtra("enable_schedule", scheduleEnabled);
        intent.putExtra("schedule_date", scheduleDate);
        // The result is RESULT_OK even when scheduling is off, so the caller must check
        // "enable_schedule" rather than the result code.
        setResult(Activity.RESULT_OK, intent);

        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_schedule);
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayUseLogoEnabled(false);

        FloatingActionButton fab = (FloatingActionButton) findViewById(ViewIds.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        datePicker = findViewById(ViewIds.datePicker);
        scheduleSwitch = findViewById(ViewIds.scheduleSwitch);
        statusText = findViewById(ViewIds.scheduleText);


        Intent intent = getIntent();

        scheduleEnabled = intent.getBooleanExtra("enable_schedule", false);

        // Falls back to the current time when the caller passed no date.
        scheduleDate = new Date(System.currentTimeMillis());
        if (intent.hasExtra("schedule_date")) {
            scheduleDate = (Date) intent.getSerializableExtra("schedule_date");
        }

        // Saved state wins over the intent because it holds the edits made before the activity was
        // recreated.
        if(savedInstanceState != null) {
            scheduleEnabled = savedInstanceState.getBoolean("enable_schedule", false);
            if(savedInstanceState.containsKey("schedule_date")) {
                scheduleDate = (Date)savedInstanceState.getSerializable("schedule_date");
            }
        }

        // Earliest choice is the next minute with seconds cleared, e.g. opened at 10:15:42 it
        // becomes 10:16:00.
        Calendar minDate = Calendar.getInstance();
        minDate.add(Calendar.MINUTE, 1);
        minDate.set(Calendar.SECOND, 0);

        datePicker.setMinDate(minDate.getTime());

        // the latest allowed date is one week after the earliest
        minDate.add(Calendar.DAY_OF_YEAR, 7);

        datePicker.setStepSizeMinutes(1);
        // Continuing the example, the latest choice is 10:16:00 seven days later.
        datePicker.setMaxDate(minDate.getTime());

        scheduleSwitch.setChecked(scheduleEnabled);

        // Registered after setChecked, so restoring the initial state does not trigger it; the
        // picker's initial enabled state is set explicitly below.
        scheduleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                datePicker.setEnabled(isChecked);
            }
        });

        datePicker.setEnabled(scheduleEnabled);

        // A null date (e.g. a null serializable in the bundle) falls back to the earliest allowed
        // time.
        if(scheduleDate != null) {
            datePicker.setDefaultDate(scheduleDate);
        } else {
            datePicker.setDefaultDate(datePicker.getMinDate());
        }



    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("enable_schedule", scheduleSwitch.isChecked());
        outState.putSerializable("schedule_date", datePicker.getDate());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Routes the up button through onBackPressed so the same result intent is set before
            // closing.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }



}
