package com.gartaza.faxlib.googledrivebackup;

import java.util.Comparator;

/**
 * Orders list positions from first to last.
 */
public class PositionComparator implements Comparator<Integer> {
    @Override
    public int compare(Integer a, Integer b) {
        return Integer.compare(a, b);
    }
}
