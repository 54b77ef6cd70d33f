/*
 * Holds the app's fixed highlight colors: the orange focus color is reused for playing headers and
 * playing songs, dark grey marks greyed playlist rows, and selector backgrounds are built from
 * these colors.
 */
package com.gartaren.songscroll3.hmi;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.gartaren.common.hmi.MatColor;

public class ColorSettings {

    public static MatColor getFocusColor() {
        return MatColor.Orange700b;
    }

    public static MatColor getFocusColorFaint() {
        return MatColor.Orange500b;
    }

    public static MatColor getHeaderPlaying() {
        return getFocusColor();
    }

    public static MatColor getSongPlaying() {
        return getFocusColor();

    }

    /**
     * Returns the color int of the same orange rather than a MatColor, for callers that need a
     * plain color value.
     */
    public static int getHeaderPlayOnOut() {
        return MatColor.Orange700b.getCode();
    }

    public static MatColor getPlaylistAlbumedGreyed() {
        return MatColor.Grey900w;
    }

    public static MatColor getPlaylistSongGreyed() {
        return MatColor.Grey900w;
    }

    /**
     * Pressed and focused states show the faint focus color, and any other state shows the given
     * color; the empty state set matches every state, so it has to be added last because
     * StateListDrawable uses the first matching entry.
     */
    public static Drawable getSelectorBackground1(MatColor color) {

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(getFocusColorFaint().getCode()));
        states.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(getFocusColorFaint().getCode()));
        states.addState(new int[]{}, new ColorDrawable(color.getCode()));
        return states;
    }

}
