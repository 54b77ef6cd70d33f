package com.gartaren.common.hmi.wrappers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Base class for linear layout views inflated from a layout resource.
 */
public abstract class MLinearLayoutView extends LinearLayout {

	/**
	 * @return the ID of the view to display
	 */
	protected abstract int getViewId();

	/**
	 * Called after the view is inflated.
	 * 
	 * @param view
	 *            the inflated view
	 */
	protected abstract void handleViewCreated(View view);

	/**
	 * Initialize view
	 */
	public MLinearLayoutView(Context context) {
		super(context);
		initView();
	}

	/**
	 * Initialize view
	 */
	public MLinearLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Initialize view
	 */
	public MLinearLayoutView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * Runs from the constructor, so getViewId and handleViewCreated are called before subclass
	 * fields are initialised.
	 */
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this returns this layout itself, so the cast to LinearLayout always holds.
		LinearLayout view = (LinearLayout) inflater.inflate(getViewId(), this, true);
		handleViewCreated(view);
	}

}
