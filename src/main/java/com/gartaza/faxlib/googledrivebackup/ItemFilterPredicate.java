package com.gartaza.faxlib.googledrivebackup;

import com.mikepenz.fastadapter.IItemAdapter;
import com.mikepenz.materialize.holder.StringHolder;

import java.util.Locale;

import app.list.DetailItem;

/**
 * The search of the restore list: keeps the backups with the text in one of their four lines
 * (ignoring case).
 */
public class ItemFilterPredicate implements IItemAdapter.Predicate<DetailItem> {
    @Override
    public boolean filter(DetailItem item, CharSequence constraint) {
        String text = constraint.toString().toLowerCase(Locale.ROOT);
        for (StringHolder line : new StringHolder[]{item.firstLine, item.secondLine, item.thirdLine, item.fourthLine}) {
            if (line != null && line.getText() != null && line.getText().toString().toLowerCase(Locale.ROOT).contains(text)) {
                return true;
            }
        }
        return false;
    }
}
