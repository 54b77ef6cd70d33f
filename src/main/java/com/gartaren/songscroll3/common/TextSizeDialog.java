/*
 * Shows a dialog with two image buttons and reports each press to an observer as one text size
 * step up or down. The dialog itself changes no size.
 */
package com.gartaren.songscroll3.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.gartaren.songscroll3.R;

public class TextSizeDialog extends Dialog implements android.view.View.OnClickListener  {

    public interface TextSizeDialogObserver {
        public void handleTextSizeChanged(boolean plus);
    }    
    
    /**
     * Set once in the constructor; every button press is forwarded here.
     */
    TextSizeDialogObserver mObserver;
    
	public TextSizeDialog(Context context, TextSizeDialogObserver observer) {
		super(context);
		
	    //Define the content of the window
	    setContentView(R.layout.dialog_textsize);

	    //Set the title
	    setTitle("Change text size");

	    //Remember who to notify
	    mObserver = observer;
	    
	    //Setup click event for the buttons
	    ImageButton bp = (ImageButton)findViewById(R.id.but_textsizeup);
	    // findViewById only finds the buttons because setContentView ran first. Both buttons share
	    // this dialog as their listener, and onClick tells them apart by view id.
	    bp.setOnClickListener(this);
	    ImageButton bm = (ImageButton)findViewById(R.id.but_textsizedown);
	    bm.setOnClickListener(this);
	    
	}

    @Override
    public void onClick(View v) {
        // The observer receives true for larger and false for smaller. Clicks from any other view
        // are ignored.
        if (v.getId()==R.id.but_textsizeup) {
            mObserver.handleTextSizeChanged(true);
        } else if (v.getId()==R.id.but_textsizedown) {
            mObserver.handleTextSizeChanged(false);
        }
    }

}
