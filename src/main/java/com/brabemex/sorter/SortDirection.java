/*
 * Toggles the sort order: next flips between the two values, and symbol and translationKey give
 * each value's short marker and text key.
 */
package com.brabemex.sorter;

public enum SortDirection {
    ASCENDING,
    DESCENDING;

    public SortDirection next() {
        return this == ASCENDING ? DESCENDING : ASCENDING;
    }

    public String symbol() {
        return this == ASCENDING ? "^" : "v";
    }

    public String translationKey() {
        return this == ASCENDING
                ? "brabemex.sorter.direction.ascending"
                : "brabemex.sorter.direction.descending";
    }
}
