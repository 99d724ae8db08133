/*
 * Refresh directions, each tagged with an int code for conversion from integers.
 */
package com.pelnevex.kdzj4android.emum;

public enum SwipeMode {
    /**
     * top
     */
    TOP(0x0),
    /**
     * bottom
     */
    BOTTOM(0x1),
    /**
     * both
     */
    BOTH(0x2);

    private int mValue;


    private SwipeMode(int value) {
        mValue = value;
    }

    /**
     * Linear search by code; an unmatched value such as 5 falls back to BOTH.
     */
    public static SwipeMode getFromInt(int value) {
        for (SwipeMode mode:SwipeMode.values()) {
           if(mode.mValue==value)
               return mode;
        }
        return BOTH;
    }
}
