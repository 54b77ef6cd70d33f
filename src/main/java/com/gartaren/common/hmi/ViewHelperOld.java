/*
 * Static helpers that change one side of a view's padding or margin, or its height, while keeping
 * the other values. Two more helpers compute a view's rectangle, either in its parent's
 * coordinates or relative to another view through window positions. The margin setters need
 * MarginLayoutParams; any other layout parameters, or none, fail a JUnit assertion with
 * AssertionFailedError.
 */
package com.gartaren.common.hmi;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import junit.framework.Assert;

public class ViewHelperOld
{
	public static void setPadLeft(View view, int left)
	{
		view.setPadding(left, view.getPaddingTop(), view.getPaddingRight(),
				view.getPaddingBottom());
	}

	public static void setPadTop(View view, int top)
	{
		view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(),
				view.getPaddingBottom());
	}

	public static void setMarginTop(View view, int top)
	{
		ViewGroup.LayoutParams p = view.getLayoutParams();

		// LinearLayout and other margin parameters, such as RelativeLayout's or FrameLayout's, are
		// handled; any other type, or no parameters at all, fails the assertion.
		if (p instanceof LinearLayout.LayoutParams)
		{
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) p;
			// Setting the parameters again makes the view request a new layout with the changed
			// margin.
			lp.setMargins(lp.leftMargin, top, lp.rightMargin, lp.bottomMargin);
			view.setLayoutParams(lp);

		} else if (p instanceof ViewGroup.MarginLayoutParams)
		{
			ViewGroup.MarginLayoutParams rp = (ViewGroup.MarginLayoutParams) p;

			rp.setMargins(rp.leftMargin, top, rp.rightMargin, rp.bottomMargin);
			view.setLayoutParams(rp);
		} else
		{
			Assert.assertTrue(false);
		}
	}

	/**
	 * getLeft and getTop are relative to the parent, e.g. left 10, top 20, width 100, height 50
	 * give Rect(10, 20, 110, 70); before layout all are zero.
	 */
	public static Rect getViewRect(View v)
	{
		int w = v.getWidth();
		int h = v.getHeight();
		int t = v.getTop();
		int l = v.getLeft();

		return new Rect(l, t, l + w, t + h);
	}

	public static void setMarginLeft(View view, int left)
	{
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p instanceof LinearLayout.LayoutParams)
		{
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) p;
			lp.setMargins(left, lp.topMargin, lp.rightMargin, lp.bottomMargin);
			view.setLayoutParams(lp);
		} else if (p instanceof ViewGroup.MarginLayoutParams)
		{
			ViewGroup.MarginLayoutParams rp = (ViewGroup.MarginLayoutParams) p;
			rp.setMargins(left, rp.topMargin, rp.rightMargin, rp.bottomMargin);
			view.setLayoutParams(rp);
		} else
		{
			Assert.assertTrue(false);
		}
	}

	/**
	 * The parameters are set again so the view requests a new layout with the new height.
	 */
	public static void setHeight(View view, int height)
	{
		ViewGroup.LayoutParams p = view.getLayoutParams();
		// getLayoutParams returns null for a view not yet added to a parent, and this line then
		// throws NullPointerException.
		p.height = height;
		view.setLayoutParams(p);
	}

	/**
	 * The second view need not be the direct parent; any view in the same window works, since both
	 * positions come from window coordinates.
	 */
	public static Rect getViewRectWrtParent(View view, View parent)
	{
		int[] viewLoc = new int[2];
		{
			view.getLocationInWindow(viewLoc);
		}
		int lv = viewLoc[0];
		int tv = viewLoc[1];

		int[] parentLoc = new int[2];
		{
			parent.getLocationInWindow(parentLoc);
		}
		int lp = parentLoc[0];
		int tp = parentLoc[1];

		// For example, view at (120, 300) and parent at (100, 250) with size 40x30 give Rect(20,
		// 50, 60, 80).
		int l = lv - lp;
		int t = tv - tp;

		int w = view.getWidth();
		int h = view.getHeight();

		return new Rect(l, t, l + w, t + h);
	}
}
