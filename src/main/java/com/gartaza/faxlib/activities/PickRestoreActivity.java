/*
 * Sets up a screen with a toolbar, a floating button whose click shows a long snackbar, and a
 * recycler view. onCreate attaches no adapter or layout manager to the list, so the list draws no
 * rows.
 */
package com.gartaza.faxlib.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import app.fax.LayoutIds2;
import base.ViewIds;

import adapters.ListItemBinder;

public class PickRestoreActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityPickRestore);
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        recyclerView = (RecyclerView) findViewById(ViewIds.recyclerView);
        FloatingActionButton fab = (FloatingActionButton) findViewById(ViewIds.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        // Color.GREEN fills the whole list area, which stays empty while no adapter is set.
        recyclerView.setBackgroundColor(Color.GREEN);
        new ListItemBinder<>();
    }

}
