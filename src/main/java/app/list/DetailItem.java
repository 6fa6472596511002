package app.list;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import resources.LayoutIds;
import resources.ViewIds;

public final class DetailItem extends yc.a_2 implements dd.a_2<DetailItem, tc.l_2> {
    public boolean selectable;
    public FileInfo extras;
    public FileMeta actions;
    public jd.a_2 firstLine;
    public jd.a_2 secondLine;
    public jd.a_2 thirdLine;
    public jd.a_2 fourthLine;

    public DetailItem() {
        this.selectable = false;
    }

    @Override
    public final boolean l() {
        return selectable;
    }
    @Override
    public final int b() {
        return ViewIds.detailItem;
    }
    @Override
    public final int a() {
        return LayoutIds.detailItem;
    }
    @Override
    public final RecyclerView.ViewHolder r(View view) {
        return new DetailViewHolder(view);
    }

    public static final class DetailViewHolder extends tc.b_2.e_2 {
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
        public final void b(tc.l_2 iitem, List list) {
            DetailItem item = (DetailItem) iitem;
            Context context = this.itemView.getContext();
            od.a_2.c(itemRoot, wc.a_2.b(context, Color.GRAY, true));
            nd.a_2.b(item.firstLine, this.labelView);
            nd.a_2.b(item.secondLine, this.valueView);
            nd.a_2.d(item.thirdLine, this.noteView);
            nd.a_2.d(item.fourthLine, this.extraView);
        }

        @Override
        public final void e(tc.l_2 item) {
            DetailItem item2 = (DetailItem) item;
            this.labelView.setText(null);
            this.valueView.setText((CharSequence) null);
            this.noteView.setText((CharSequence) null);
            this.extraView.setText(null);
        }
    }
}
