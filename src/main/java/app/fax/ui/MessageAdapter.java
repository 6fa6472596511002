/*
 * Binds fax messages to the platform's two-line row, with the subject in text1 and the formatted
 * date in text2. createHolder and bindHolder supply the row, and the checked flag arrives as a
 * Boolean. The remaining public methods only forward the inbox screen's selection calls to
 * SelectableAdapter's checked-item methods.
 */
package app.fax.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import fax.app.DateFormatter;
import model.FaxMessage;
import views.BaseViewHolder;

/**
 * The inbox rows: subject and date of each message, unread ones in bold, checked ones
 * highlighted. Search and checked rows are SelectableAdapter's.
 */
public class MessageAdapter extends SelectableAdapter<FaxMessage, MessageAdapter.MessageRow> {
    /**
     * An ARGB value whose top byte 0x40 makes the highlight partly transparent.
     */
    static final int CHECKED_BACKGROUND = 0x403F51B5;

    public MessageAdapter(Context context, List<FaxMessage> messages) {
        super(context, messages);
    }

    @Override
    public MessageRow createHolder(LayoutInflater inflater, ViewGroup parent) {
        return BaseViewHolder.create(MessageRow.class, inflater, parent);
    }

    @Override
    public void bindHolder(MessageRow row, FaxMessage message, Boolean checked) {
        row.subject.setText(message.subject);
        // A null typeface with a style picks the default family in that style. Read rows are set
        // back to normal, so recycled rows lose an earlier bold.
        row.subject.setTypeface(null, message.read ? Typeface.NORMAL : Typeface.BOLD);
        row.date.setText(DateFormatter.format(context, message.date));
        row.getRootView().setBackgroundColor(checked ? CHECKED_BACKGROUND : Color.TRANSPARENT);
    }

    /** Shows the list again after the caller refilled it. */
    public void reloadItems() {
        notifyDataSetChanged();
    }

    public void selectPosition(int position) {
        checkAt(position);
    }

    public void deselectPosition(int position) {
        uncheckAt(position);
    }

    public List<FaxMessage> getSelectedItems() {
        return getCheckedItems();
    }

    public void clearSelection() {
        clearChecked();
    }

    static class MessageRow extends BaseViewHolder {
        TextView subject;
        TextView date;

        @Override
        protected int getLayoutId() {
            // The platform's two-line item layout provides text1 and text2, which bindViews looks
            // up.
            return android.R.layout.simple_list_item_2;
        }

        @Override
        protected void bindViews(View root) {
            subject = root.findViewById(android.R.id.text1);
            date = root.findViewById(android.R.id.text2);
        }
    }
}
