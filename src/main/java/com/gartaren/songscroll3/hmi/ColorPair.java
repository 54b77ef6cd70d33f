/*
 * Pairs a lighter and a darker material color for each palette entry, and builds a static ordinal
 * index so that any integer maps onto the non-reserved pairs in a repeating cycle.
 */
package com.gartaren.songscroll3.hmi;

import android.util.SparseArray;

import com.gartaren.common.hmi.MatColor;

import static com.gartaren.common.hmi.MatColor.*;

public enum ColorPair {

    Pink1(Pink700w, Pink900w),
    Purple1(Purple700w, Purple900w),
    Indigo1(Indigo700w, Indigo900w),
    Cyan1(Cyan700w, Cyan900w),
    Teal1(Teal700w, Teal900w),
    LightGreen1(LightGreen700w, LightGreen900w),
    BlueGrey1(BlueGrey700w, BlueGrey900w),

    /**
     * Constants whose names end in "Reserved" are left out of the index, so fromIndex never
     * returns them; they are declared last, so the indexed ordinals run 0 to 6 with no gaps.
     */
    BrownReserved(Brown300w, Brown900w),
    BlueReserved(Blue500w, Blue900w),
    ;

    // region Indexes
    private static final SparseArray<ColorPair> INDEXES = new SparseArray<>();

    static {
        for (ColorPair cp : ColorPair.values()) {
            if (cp.name().endsWith("Reserved")) {
                continue;
            }
            INDEXES.put(cp.ordinal(), cp);
        }
    }

    public static ColorPair fromIndex(int colorIndex) {
        // The index holds seven entries, so an index of 9 gives 9 % 7 = 2, which is Indigo1; a
        // negative index such as -1 stays -1 under %, finds no key, and SparseArray returns null.
        return INDEXES.get(colorIndex % INDEXES.size());
    }
    // endregion

    private final MatColor light;
    private final MatColor dark;

    ColorPair(MatColor light, MatColor dark) {
        this.light = light;
        this.dark = dark;
    }

    public MatColor getLight() {
        return light;
    }

    public MatColor getDark() {
        return dark;
    }
}
