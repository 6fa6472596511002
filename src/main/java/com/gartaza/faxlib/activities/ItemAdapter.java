package com.gartaza.faxlib.activities;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.fax.ui.SearchableItem;
import model.FaxJob;
import model.FaxRecipient;

/**
 * Rows of ItemListFragment: one past fax job each, its recipients over its subject. A tap hands
 * the job's recipients to the listener as SearchableItems (name = fax number, detail = person).
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> implements Filterable {
    private final LayoutInflater inflater;
    private final List<FaxJob> jobs;
    private List<FaxJob> shown;
    private final ItemListFragment.OnListFragmentInteractionListener listener;

    public ItemAdapter(Context context, List<FaxJob> jobs, ItemListFragment.OnListFragmentInteractionListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.jobs = jobs;
        this.shown = jobs;
        this.listener = listener;
    }

    static String recipientText(FaxJob job) {
        List<String> names = new ArrayList<>();
        for (FaxRecipient recipient : job.getRecipients()) {
            names.add(TextUtils.isEmpty(recipient.name) ? recipient.faxNumber
                    : recipient.name + " " + recipient.faxNumber);
        }
        return TextUtils.join(", ", names);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final FaxJob job = shown.get(position);
        holder.title.setText(recipientText(job));
        holder.detail.setText(job.subject);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<SearchableItem> items = new ArrayList<>();
                for (FaxRecipient recipient : job.getRecipients()) {
                    items.add(new SearchableItem(recipient.faxNumber, recipient.name));
                }
                if (listener != null && !items.isEmpty()) {
                    listener.onItemsSelected(items);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<FaxJob> found = jobs;
                if (constraint != null && constraint.length() > 0) {
                    String query = constraint.toString().toLowerCase();
                    found = new ArrayList<>();
                    for (FaxJob job : jobs) {
                        String text = recipientText(job) + " " + job.subject;
                        if (text.toLowerCase().contains(query)) {
                            found.add(job);
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                shown = (List<FaxJob>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView detail;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(android.R.id.text1);
            detail = view.findViewById(android.R.id.text2);
        }
    }
}
