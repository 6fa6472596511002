package com.gartaza.faxlib.googledrivebackup;

import com.mikepenz.fastadapter.FastAdapter;

import java.util.Comparator;

import app.list.DetailItem;

/**
 * Orders selected rows by their position in the list.
 */
public class SelectedEntryComparator implements Comparator<FastAdapter.RelativeInfo<DetailItem>> {
    @Override
    public int compare(FastAdapter.RelativeInfo<DetailItem> a, FastAdapter.RelativeInfo<DetailItem> b) {
        return Integer.compare(a.position, b.position);
    }
}
