/*
 * Holds the text, icon and optional tag of one list option, fixed at construction. Icon size and
 * padding are mutable, with -1 meaning unset, and their setters return this so calls can be
 * chained.
 */
package com.gartaren.songscroll3.hmi.dialog;

public class DialogOption {
    final CharSequence text;
    final int icon;
    final String tag;

    int iconSize = -1;

    public DialogOption(CharSequence text, int icon) {
        this.text = text;
        this.icon = icon;
        // Options built without a tag report null from getTag.
        this.tag = null;
    }

    public DialogOption(CharSequence text, int icon, String tag) {
        this.text = text;
        this.icon = icon;
        this.tag = tag;
    }

    public int getIcon() {
        return icon;
    }
    public String getTag() { return tag; }
    public CharSequence getText() {
        return text;
    }

    public int getIconSize() {
        return iconSize;
    }
    public DialogOption setIconSize(int size) {
        iconSize = size;
        return this;
    }
    int iconPadding = -1;
    public int getIconPadding() { return iconPadding; }
    public DialogOption setIconPadding(int padding) {
        iconPadding = padding;
        return this;
    }
}
