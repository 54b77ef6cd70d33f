package com.gartaren.songscroll3.hmi.details;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartaren.songscroll3.R;
import com.gartaren.songscroll3.hmi.Icon;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the details list: a group header, a selectable row with an icon, and a plain pair
 * of texts.
 */
public class DetailsItems {

    /**
     * Anything that inflates its own row view.
     */
    public interface ViewPopulator {
        /**
         * Each call inflates a fresh view; no view is cached or reused between calls.
         */
        View getView(LayoutInflater inflater);
    }

    /**
     * A group header with its child rows. A null line2 hides the second line.
     */
    public static class Group implements ViewPopulator {
        private final String line1;
        private final String line2;
        private final Icon icon;
        /**
         * Children keep insertion order, and get(index) accepts only 0 to size()-1.
         */
        private final List<ViewPopulator> children = new ArrayList<>();

        public Group(String line1, String line2, Icon icon) {
            this.line1 = line1;
            this.line2 = line2;
            this.icon = icon;
        }

        public void add(ViewPopulator child) {
            children.add(child);
        }

        public ViewPopulator get(int index) {
            return children.get(index);
        }

        public int size() {
            return children.size();
        }

        public String getTitle() {
            return line1;
        }

        @Override
        public View getView(LayoutInflater inflater) {
            // Inflated with no parent, so the inflater does not apply the layout root's layout_
            // attributes.
            View view = inflater.inflate(R.layout.details_item_group, null);
            ((ImageView) view.findViewById(R.id.detig_icon)).setImageResource(icon.getWhite());
            ((TextView) view.findViewById(R.id.detig_line1)).setText(line1);
            TextView tv2 = (TextView) view.findViewById(R.id.detig_line2);
            // GONE rather than INVISIBLE, so a missing second line takes no space in the header.
            if (line2 != null)
                tv2.setText(line2);
            else
                tv2.setVisibility(View.GONE);
            return view;
        }
    }

    /**
     * A row with an icon and two lines that runs its handler when clicked. A locked row shows the
     * icon's locked image (the grey one if the icon has none) but still runs its handler, which
     * then asks to buy.
     */
    public static class Child_ImgSelect implements ViewPopulator {
        private final Icon icon;
        private final String line1;
        private final String line2;
        private final Runnable handler;
        private boolean locked = false;

        public Child_ImgSelect(Icon icon, String line1, String line2, Runnable handler) {
            this.icon = icon;
            this.line1 = line1;
            this.line2 = line2;
            this.handler = handler;
        }

        /**
         * Returns this for chaining; it affects only views inflated after the call.
         */
        public Child_ImgSelect locked(boolean locked) {
            this.locked = locked;
            return this;
        }

        /**
         * Runs the handler on the calling thread, whether or not the row is locked.
         */
        public void runHandler() {
            handler.run();
        }

        @Override
        public View getView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.details_item_imgsel, null);
            // A locked image id of 0 means the icon has none. An unlocked row always shows the
            // grey image, never the white one that headers use.
            int img = (locked && icon.getLocked() != 0) ? icon.getLocked() : icon.getGrey();
            ((ImageView) view.findViewById(R.id.detiis_icon)).setImageResource(img);
            ((TextView) view.findViewById(R.id.detiis_line1)).setText(line1);
            ((TextView) view.findViewById(R.id.detiis_line2)).setText(line2);
            return view;
        }
    }

    /**
     * A display-only row: a label and its value; bold() marks a section heading.
     */
    public static class Child_TextPair implements ViewPopulator {
        private final String line1;
        private final String line2;
        private boolean bold = false;

        public Child_TextPair(String line1, String line2) {
            this.line1 = line1;
            this.line2 = line2;
        }

        /**
         * Returns this for chaining; nothing clears the bold flag again.
         */
        public Child_TextPair bold() {
            bold = true;
            return this;
        }

        @Override
        public View getView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.details_item_textpair, null);
            TextView tv1 = (TextView) view.findViewById(R.id.detitp_line1);
            tv1.setText(line1);
            if (bold)
                tv1.setTypeface(null, Typeface.BOLD);
            ((TextView) view.findViewById(R.id.detitp_line2)).setText(line2);
            return view;
        }
    }
}
