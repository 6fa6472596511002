/*
 * Shows a fixed list of FormattedItem rows in a ListView, and lets each item fill its own recycled
 * FormattedViewHolder. Each item uses a rate table and a number format that callers supply later,
 * so both may still be null when rows first bind.
 */
package app.fax.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import j4.FormattedItem;
import q4.FormattedViewHolder;
import r3.Rate;
import app.fax.FaxListUtils;
import views.BaseViewHolder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FormattedListAdapter<T extends FormattedItem> extends BaseAdapter {
    static final Logger LOG = LoggerFactory.getLogger(FormattedListAdapter.class);

    private ArrayList<T> items;
    private Context context;
    LayoutInflater inflater;
    HashMap<String, r3.Rate> rates;
    DecimalFormat format = null;

    public FormattedListAdapter(Context context, ArrayList<T> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public DecimalFormat getFormat() {
        return format;
    }

    public void setRates(List<Rate> rates) {
        // Rates are keyed by String through FaxListUtils.indexByNumber; no refresh is triggered
        // here, so new rates appear on the next bind.
        this.rates = FaxListUtils.indexByNumber(rates);
    }

    public void setFormat(DecimalFormat format) {
        this.format = format;
        // Setting the format to null does not redraw rows, so they keep the old formatting until
        // something else rebinds them.
        if (format != null) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FormattedViewHolder holder;
        View view = convertView;

        // A new row keeps its holder in the view tag so a recycled convertView can reuse it.
        if (view == null) {
            holder = BaseViewHolder.create(FormattedViewHolder.class, inflater, parent);
            view = holder.getRootView();
            view.setTag(holder);
        } else {
            holder = (FormattedViewHolder) view.getTag();
        }
        items.get(position).bind(holder, rates, format);
        return view;
    }

}
