/*
 * Shows the details of one fax recipient, looked up by the recipient_id extra. The status line
 * comes from the recipient_status extra rather than from the stored row. Rows are shown or hidden
 * according to the recipient's data: completion state, reason code, name and csid. The view
 * binding is cached on the root view's tag. The toolbar's up arrow closes the screen.
 */
package com.gartaza.faxlib.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import fax.app.DateFormatter;
import fax.app.PhoneNormalizer;

import reason.ReasonTranslator;
import reason.ReasonTranslatorImpl;

import binding.RecipientDetailsBinding;

import app.fax.LayoutIds2;
import base.ViewIds;

import views.BaseViewHolder;

import com.raizlabs.android.dbflow.sql.language.Select;

import model.FaxRecipient;
import model.FaxRecipientTable;

public class RecipientDetailsActivity extends AppCompatActivity {
    RecipientDetailsBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Maps a recipient's reasonCode to display text; hasReason is checked before getReason is
        // called.
        ReasonTranslator reasonTranslator = new ReasonTranslatorImpl();
        setContentView(LayoutIds2.activityRecipientDetails);

        // Root view of the content; the binding is cached in its tag.
        View rootView = findViewById(android.R.id.content).getRootView();

        // The binding is created once and stored on the root view's tag. If the tag is already
        // set, it is cast back and reused instead of binding again.
        if (rootView.getTag() == null) {
            this.binding = BaseViewHolder.bind(RecipientDetailsBinding.class, rootView);
            rootView.setTag(binding);
        } else {
            this.binding = (RecipientDetailsBinding) rootView.getTag();
        }
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        String recipientId = bundle.getString("recipient_id");
        // Returns the FaxRecipient whose ID equals the recipient_id extra; the code below reads
        // its fields directly.
        FaxRecipient recipient = new Select().from(FaxRecipient.class)
                .where(FaxRecipientTable.ID.eq(recipientId)).querySingle();

        String status = bundle.getString("recipient_status");

        // The date, result and reason rows appear only for completed recipients. The reason row
        // also needs the translator to have text for the code.
        if (!recipient.completed) {
            binding.dateRow.setVisibility(View.GONE);
            binding.resultRow.setVisibility(View.GONE);
            binding.reasonRow.setVisibility(View.GONE);

        } else {
            binding.dateRow.setVisibility(View.VISIBLE);
            binding.resultRow.setVisibility(View.VISIBLE);
            if (reasonTranslator.hasReason(recipient.reasonCode)) {
                String reason = reasonTranslator.getReason(recipient.reasonCode);
                binding.reasonText.setText(reason);
                binding.reasonRow.setVisibility(View.VISIBLE);
            } else {
                binding.reasonRow.setVisibility(View.GONE);
            }
        }
        // name must not be null here. An empty name hides its row and leaves nameText unset.
        if (recipient.name.isEmpty()) {
            binding.nameRow.setVisibility(View.GONE);
        } else {
            binding.nameRow.setVisibility(View.VISIBLE);
        }
        if (recipient.completed) {
            // A completed recipient with no completedDate keeps the date row visible, showing
            // whatever text the layout already holds.
            if (recipient.completedDate != null) {
                binding.dateText.setText(DateFormatter.format(RecipientDetailsActivity.this, recipient.completedDate));
            }
        }
        if (!recipient.name.isEmpty())
            binding.nameText.setText(recipient.name);
        // The number shown is the normalized form of faxNumber, not the stored string.
        String number = PhoneNormalizer.normalize(recipient.faxNumber);
        binding.numberText.setText(number);
        binding.statusText.setText(status);
        binding.countText.setText(String.valueOf(recipient.count));
        String csid = "";

        Log.d("abc", String.format("b4 csid: %s", csid));
        // A null or empty csid hides its row; otherwise the row shows the csid.
        if (recipient.csid == null || recipient.csid.isEmpty()) {
            Log.d("abc", String.format("b4 csid: %s", "Empty hide"));
            binding.csidRow.setVisibility(View.GONE);
        } else {
            csid = recipient.csid;
            Log.d("abc", String.format("b4 csid: %s", csid));
            binding.csidText.setText(csid);
            binding.csidRow.setVisibility(View.VISIBLE);
        }
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the activity, and the event still goes on to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
