/*
 * Turns a list of DialogOption into rows for a list, inflating dialog_option for each row and
 * filling its icon and text from the option at that position.
 */
package com.gartaren.songscroll3.hmi.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartaren.songscroll3.R;

import java.util.List;

public class DialogOptionAdapter extends ArrayAdapter<DialogOption> {
    /**
     * Field initializers run after the super constructor has stored the context, so getContext is
     * valid here.
     */
    final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    public DialogOptionAdapter(Context context, List<DialogOption> options) {
        // The layout given to the superclass is never used because getView inflates its own rows.
        super(context, android.R.layout.simple_list_item_1, options);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DialogOption option = getItem(position);

        // A fresh row is inflated on every call and convertView is ignored, so each row shows only
        // the option at its position.
        View view = inflater.inflate(R.layout.dialog_option, null);

        ImageView icon = (ImageView)view.findViewById(R.id.do_icon);
        TextView text = (TextView)view.findViewById(R.id.do_text);

        // Only icon and text are applied; the option's tag, icon size and padding are not read
        // here.
        icon.setImageResource(option.icon);
        text.setText(option.text);

        return view;
    }
}
