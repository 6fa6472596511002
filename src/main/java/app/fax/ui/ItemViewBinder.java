/*
 * Fills document rows for the drag-and-select list from Attachment data. createViewHolder inflates
 * the layout and stores the parent's Context. bindView then switches the row between its select
 * and normal look, sets the title and page count, tags the row with its Attachment, and loads a
 * thumbnail file if one exists. Clicks on the more button go to whatever ItemListener is set when
 * the click happens.
 */
package app.fax.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import fax.app.ApiManager;
import fax.app.FileUtils;
import app.fax.DrawableIds;
import app.fax.LayoutIds2;
import app.fax.ResourceIds;
import app.fax.ViewIds;
import model.Attachment;

/**
 * Binds Attachment rows. It keeps the Context from the last createViewHolder call for thumbnail
 * file lookups.
 */
public class ItemViewBinder implements ViewBinder<Attachment, DocumentViewHolder> {
    ItemListener listener = null;
    private Context context = null;

    @Override
    public void bindView(DragSelectAdapter<Attachment, DocumentViewHolder> adapter, final DocumentViewHolder holder, Attachment item, boolean selectMode) {
        if (selectMode) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);
            holder.moreButton.setVisibility(View.GONE);
            // Selected rows get a light gray background and others get 0, a fully transparent
            // color, so recycled rows lose an old highlight.
            holder.container.setBackgroundColor(adapter.selectedItems.contains(item) ? android.graphics.Color.LTGRAY : 0);
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.GONE);
            holder.moreButton.setVisibility(View.VISIBLE);
            holder.container.setBackgroundColor(0);
            holder.checkBox.setChecked(false);
        }
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is read from the binder at click time, so a later setListener still
                // reaches this button, unlike holder.listener, which is copied at bind time.
                if (listener != null) {
                    listener.onItemDetails(holder, v);
                }
            }
        });
        holder.listener = this.listener;
        holder.titleView.setMaxLines(2);
        holder.titleView.setEllipsize(TextUtils.TruncateAt.END);
        holder.titleView.setText(item.title);
        if (item.pageCount > 0) {
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(ApiManager.getInstance().format(ResourceIds.pagesFormat, item.pageCount));
        } else {
            // INVISIBLE keeps the subtitle's space in the layout, so rows line up whether or not
            // they have a page count.
            holder.subtitleView.setVisibility(View.INVISIBLE);
        }
        holder.dateView.setVisibility(View.GONE);
        // DocumentViewHolder.onItemClicked reads this tag to find the item.
        holder.itemView.setTag(item);

        // context stays null until the first createViewHolder call, so rows bound before then use
        // the default thumbnail.
        if (context != null) {
            File destination = FileUtils.getFile(context, item);

            if (destination.exists()) {
                // Clearing the drawable first makes setImageURI reload the file, even when a
                // recycled view already holds the same URI.
                holder.iconView.setImageDrawable(null);
                holder.iconView.setImageURI(Uri.fromFile(destination));
            } else {
                holder.iconView.setImageResource(DrawableIds.defaultThumbnail);
            }
        } else {
            holder.iconView.setImageResource(DrawableIds.defaultThumbnail);
        }
    }

    public boolean isSelectable() {
        return false;
    }

    public int getCheckableId() {
        return ViewIds.selectedIcon;
    }

    public int getLayoutId() {
        return LayoutIds2.documentListItem;
    }

    @Override
    public DocumentViewHolder createViewHolder(DragSelectAdapter<Attachment, DocumentViewHolder> adapter, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        this.context = parent.getContext();
        DocumentViewHolder holder = new DocumentViewHolder(adapter, view, getCheckableId(), isSelectable());

        return holder;
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }
}
