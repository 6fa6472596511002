package app.list;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import resources.LayoutIds;
import resources.ViewIds;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.commons.utils.FastAdapterUIUtils;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.mikepenz.fastadapter_extensions.drag.IDraggable;
import com.mikepenz.materialize.holder.StringHolder;
import com.mikepenz.materialize.util.UIUtils;

public final class DetailItem extends AbstractItem implements IDraggable<DetailItem, IItem> {
    public boolean selectable;
    public FileInfo extras;
    public FileMeta actions;
    public StringHolder firstLine;
    public StringHolder secondLine;
    public StringHolder thirdLine;
    public StringHolder fourthLine;

    public DetailItem() {
        this.selectable = false;
    }

    @Override
    public final boolean isDraggable() {
        return selectable;
    }
    @Override
    public final DetailItem withIsDraggable(boolean draggable) {
        this.selectable = draggable;
        return this;
    }
    @Override
    public final int getType() {
        return ViewIds.detailItem;
    }
    @Override
    public final int getLayoutRes() {
        return LayoutIds.detailItem;
    }
    @Override
    public final RecyclerView.ViewHolder getViewHolder(View view) {
        return new DetailViewHolder(view);
    }

    public static final class DetailViewHolder extends FastAdapter.ViewHolder {
        public final TextView labelView;
        public final TextView valueView;
        public final TextView noteView;
        public final TextView extraView;
        public final View itemRoot;

        public DetailViewHolder(View view) {
            super(view);
            this.labelView = view.findViewById(ViewIds.detailFirstLine);
            this.valueView = view.findViewById(ViewIds.detailSecondLine);
            this.noteView = view.findViewById(ViewIds.detailThirdLine);
            this.extraView = view.findViewById(ViewIds.detailFourthLine);
            itemRoot = view;
        }

        @Override
        public final void bindView(IItem iitem, List list) {
            DetailItem item = (DetailItem) iitem;
            Context context = this.itemView.getContext();
            UIUtils.setBackground(itemRoot, FastAdapterUIUtils.getSelectableBackground(context, Color.GRAY, true));
            StringHolder.applyTo(item.firstLine, this.labelView);
            StringHolder.applyTo(item.secondLine, this.valueView);
            StringHolder.applyToOrHide(item.thirdLine, this.noteView);
            StringHolder.applyToOrHide(item.fourthLine, this.extraView);
        }

        @Override
        public final void unbindView(IItem item) {
            DetailItem item2 = (DetailItem) item;
            this.labelView.setText(null);
            this.valueView.setText((CharSequence) null);
            this.noteView.setText((CharSequence) null);
            this.extraView.setText(null);
        }
    }
}
