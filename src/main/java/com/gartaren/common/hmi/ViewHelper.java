/*
 * Wraps one root view, either the one given or an activity window's decor view, and offers helpers
 * keyed by view id. Each helper looks the id up with findViewById under that root on every call.
 * It then sets a listener, visibility, text, background or progress, or starts an animation,
 * passing fades to AnimationHelper. An id not found under the root yields null, and the following
 * call on it throws NullPointerException.
 */
package com.gartaren.common.hmi;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartaren.common.hmi.anim.AnimationHelper;

public class ViewHelper
{
	private final View mView;
	public ViewHelper(View view)
	{
		this.mView = view;
	}
	
	
	public ViewHelper(Activity activity)
	{
		// The decor view is the window's top view, so ids anywhere in the activity's window can be
		// found.
		this.mView = activity.getWindow().getDecorView();
	}
	


	public View getView()
	{
		return mView;
	}
	
	public void setOnClickListener(int id, View.OnClickListener onClickListener) 
	{
		find(id).setOnClickListener(onClickListener);
	}
	
	public View find(int id) 
	{
		return mView.findViewById(id);
	}
	
	public void fadeOutGone(int id, boolean animate) 
	{ 
		AnimationHelper.fadeOutGone(animate, find(id)); 
	}
	
	public void fadeOutInvisible(int id, boolean animate) 
	{
		AnimationHelper.fadeOutInvisible(animate, find(id)); 
	}

	
	public void fadeIn(int id, boolean animate) 
	{ 
		AnimationHelper.fadeIn(animate, find(id)); 
	}
	
	public void fadeIn(int id, float alpha, boolean animate) 
	{
		AnimationHelper.fadeIn(alpha, animate, find(id));
	}	
	
	public void setProgress(int id, Integer value)
	{
		// Throws ClassCastException if the id belongs to a view that is not a ProgressBar.
		ProgressBar pb = (ProgressBar)find(id);
		if(value!=null)
		{
			// Indeterminate mode must be switched off first, or the bar keeps showing
			// indeterminate progress instead of the value.
			pb.setIndeterminate(false);
			pb.setProgress(value);
		}
		else
		{
			// no value: show indeterminate progress
			pb.setIndeterminate(true);
		}
	}
	
    public void setVisibility(int id, int visible)
    {
        find(id).setVisibility(visible);
    }    
    public void setVisible(int id)
    {
        find(id).setVisibility(View.VISIBLE);
    }


    
    public void setInvisible(int id)
    {
        find(id).setVisibility(View.INVISIBLE);
    }
    public void setGone(int id)
    {
        find(id).setVisibility(View.GONE);
    }
    
    public void setText(int id, int strId)
    {
    	View v = find(id);
    	// Subclasses such as Button or EditText pass this check; any other view type raises
    	// ClassCastException naming its class.
    	if(v instanceof TextView)
    	{
    		((TextView)v).setText(strId);
    	}
    	else
    	{
    		throw new ClassCastException("Unexpected class "+v.getClass().getSimpleName());
    	}
    }

    public void setText(int id, CharSequence text)
    {
    	View v = find(id);
    	if(v instanceof TextView)
    	{
    		((TextView)v).setText(text);
    	}
    	else
    	{
    		throw new ClassCastException("Unexpected class "+v.getClass().getSimpleName());
    	}
    }

    public void setBackgroundColor(int id, int color)
    {
        find(id).setBackgroundColor(color);
    }

    /**
     * The values are the animation's targets; with a single value the animator starts from the
     * property's current value.
     */
    public ObjectAnimator objectAnimator_ofFloat(int id, String propertyName, float...values)
    {
        View v = find(id);
        return ObjectAnimator.ofFloat(v,  propertyName,  values);
    }
    
    public void scaleX(int id, float targetScale)
    {
        // For example, scaleX(id, 0.5f) animates the view from its current horizontal scale to
        // half width.
        objectAnimator_ofFloat(id, "scaleX", targetScale).start();
    }
    
    public void fadeInOrOutGone(int id, boolean show, boolean animate)
    {
        if(show)
        {
            fadeIn(id, animate);
        }
        else
        {
            // Hiding uses GONE rather than INVISIBLE, so the hidden view releases its layout
            // space.
            fadeOutGone(id, animate);
        }
    }
}
