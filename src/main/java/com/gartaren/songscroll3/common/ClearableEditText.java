package com.gartaren.songscroll3.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text field of the filter, the dialogs and the tag editor.
 */
public class ClearableEditText extends EditText {

    /**
     * The (Context, AttributeSet) constructor is the one layout inflation calls.
     */
    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCursorToEnd() {
        // A selection at the text's length puts the cursor after the last character.
        setSelection(getText().length());
    }
}
