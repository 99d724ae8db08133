/*
 * Maps each refresh direction to an int; getFromInt scans values() for a match. For example 1
 * gives BOTTOM, and any unmatched value such as 7 gives BOTH.
 */
package com.pelnevex.refreshviewcenter.orangegangsters;

public enum SwipyRefreshLayoutDirection {
    TOP(0), BOTTOM(1), BOTH(2);

    private int mValue;

    SwipyRefreshLayoutDirection(int value) {
        mValue = value;
    }

    public static SwipyRefreshLayoutDirection getFromInt(int value) {
        for (SwipyRefreshLayoutDirection mode : values()) {
            if (mode.mValue == value) {
                return mode;
            }
        }

        return BOTH;
    }
}
