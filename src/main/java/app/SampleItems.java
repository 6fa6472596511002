/*
 * Eight fixed row labels, "Item 1" through "Item 8".
 */
package app;

/**
 * The rows of the drag list screen (ListViewDraggingAnimation).
 */
public class SampleItems {
    public static final String[] items = {
            "Item 1", "Item 2", "Item 3", "Item 4", "Item 5", "Item 6", "Item 7", "Item 8"
    };
}
