/*
 * A dialog title view that inflates dialog_header into itself. When built with an icon and lines,
 * it fills the icon and three text views. It hides with GONE each one whose value is -1 or null,
 * so the header collapses around what remains. Constructors given only a context or attributes, as
 * used when inflating from XML, show the bare layout unfilled.
 */
package com.gartaren.songscroll3.hmi.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartaren.songscroll3.R;

public class DialogHeader extends RelativeLayout {
    LayoutInflater inflater = null;
    int icon;
    String line1;
    String line2;
    String line3;

    public DialogHeader(Context context) {
        super(context);
        initViewsPreview();
    }

    /**
     * The fields are assigned before initViewsActual runs, which reads them; reversing the order
     * would hide every view.
     */
    public DialogHeader(Context context, int icon, String line1, String line2, String line3) {
        super(context);
        this.icon = icon;
        this.line1 = line1;
        this.line2 = line2;
        this.line3 = line3;
        initViewsActual();
    }

    public DialogHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewsPreview();
    }

    public DialogHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViewsPreview();
    }

    void initViewsPreview() {
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this makes the header's children children of this layout, so the later
        // findViewById calls find them.
        inflater.inflate(R.layout.dialog_header, this, true);
    }

    void initViewsActual() {
        initViewsPreview();

        ImageView iconview = (ImageView) findViewById(R.id.dh_icon);
        // -1 marks a missing icon; any other value, including 0, is passed to setImageResource.
        if (icon != -1)
            iconview.setImageResource(icon);
        else
            iconview.setVisibility(GONE);

        TextView line1view = (TextView) findViewById(R.id.dh_line1);
        if (line1 != null)
            line1view.setText(line1);
        else
            line1view.setVisibility(GONE);

        TextView line2view = (TextView) findViewById(R.id.dh_line2);
        if (line2 != null)
            line2view.setText(line2);
        else
            line2view.setVisibility(GONE);

        TextView line3view = (TextView) findViewById(R.id.dh_line3);
        if (line3 != null)
            line3view.setText(line3);
        else
            line3view.setVisibility(GONE);
    }
}
