package com.gartaren.songscroll3.hmi.songlist;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.gartaren.common.app.Screen;
import com.gartaren.common.hmi.MatColor;
import com.gartaren.common.log.Logger;
import com.gartaren.songscroll3.common.MAnimatorListener;
import com.gartaren.songscroll3.common.ToString;

/**
 * Turns raw touches on a list row into click, long press with vertical drag, and leftward swipe,
 * reported to the observer.
 */
public class SongListTouchListener implements View.OnTouchListener {
	private static final Logger L = new Logger(SongListTouchListener.class);
	private final int viewId; //Allows the ability to select a particular sub-item of the swiped view.
	/**
	 * Taken once from the screen width at construction; both the commit threshold and the
	 * slide-off distance use it.
	 */
	private int WIDTH;
	private boolean committed;
	private boolean swiping;
	private float x0, y0, transX_abs_prev;
	private long downTime;
	private boolean longPressed;
	private Runnable longClickTimer;

	private static final float COMMIT_PERCENT = 0.3f;
	/**
	 * Below this horizontal travel the parents still intercept touches, so a vertical scroll of
	 * the list keeps working.
	 */
	private static final float SWIPE_PX = 10; //Require < 10px horiz. travel to all parents to have normal event handling
	private final Observer observer;

	private final MatColor clickColor;

	public SongListTouchListener(Context c, Observer observer, int viewId, MatColor clickColor) {
		WIDTH = Screen.getWidthPixels(c);
		this.observer = observer;
		this.viewId = viewId;
		this.clickColor = clickColor;
	}

	@Override
	public boolean onTouch(View touched, MotionEvent me) {
		L.v(ToString.motionEvent(me));

		if(!observer.isItemTouchEnabled())
			return false;

		View view = viewId == 0 ? touched : touched.findViewById(viewId); //allow ability to select a child of the swipeable view
		// The tag of the touched row must be a SongListItem, or the cast fails.
		final SongListItem sli = (SongListItem)touched.getTag();

		int action = me.getActionMasked();
	    switch (action) {
		    case (MotionEvent.ACTION_DOWN) :
			    x0 = me.getX();
			    y0 = me.getY();
			    transX_abs_prev = 0;
			    downTime = System.currentTimeMillis();
			    longClickTimer = new Runnable() {
				    @Override
				    public void run() {
					    L.v("longClickTimer run");
					    view.setBackgroundColor(clickColor.getCode());
					    longPressed = true;
					    observer.onItemLongClick(sli);
				    }
                };
			    // If the finger is still down after 500 ms with no swipe, the row is marked long
			    // pressed and the observer is told.
			    touched.postDelayed(longClickTimer, 500);
			    return true;
		    case (MotionEvent.ACTION_CANCEL) :
		    case (MotionEvent.ACTION_UP) :
			    animateHome(touched, sli);
			    // A tap counts as a click only when released within the same 500 ms and no swipe
			    // started; a cancel never clicks.
			    if(action == MotionEvent.ACTION_UP && System.currentTimeMillis() - downTime < 500 && !swiping)
				    clickBackground(sli, view);
			    else
				    observer.resetSwipeBackground(sli, view);
			    committed = false;
			    swiping = false;
			    if (touched != null && touched.getParent() != null) {
				    L.v("requestDisallowInterceptTouchEvent(false)");
				    touched.getParent().requestDisallowInterceptTouchEvent(false);
				    // Cancels a pending long press so it cannot fire after the finger has lifted.
				    touched.removeCallbacks(longClickTimer);
			    }
			    longPressed = false;

			    // Clears the drag offset and dim left by a long-press drag.
			    touched.setTranslationY(0);
			    touched.setAlpha(1f);

			    return true;
		    case (MotionEvent.ACTION_MOVE) :
			    // After a long press, moves follow the finger vertically and horizontal travel is
			    // ignored.
			    if(longPressed) {
				    float transY = touched.getTranslationY() + me.getY() - y0;
				    if(touched!=null && touched.getParent()!=null) {
					    L.v("requestDisallowInterceptTouchEvent(true)");
					    touched.getParent().requestDisallowInterceptTouchEvent(true);
					    touched.removeCallbacks(longClickTimer);
				    }
				    touched.setTranslationY(transY);
				    touched.setTranslationX(0);
				    touched.setAlpha(0.5f);
			    } else {
				    float transX = touched.getTranslationX() + me.getX() - x0;
				    // Clamped at zero, so the row can only slide left.
				    transX = Math.min(0, transX);
				    touched.setTranslationX(transX);
				    touched.setTranslationY(0);
				    float transX_abs = Math.abs(transX);
				    // Once past the threshold, the parent is stopped from intercepting and the
				    // long press is cancelled, so a swipe never turns into a drag.
				    if (transX_abs >= SWIPE_PX) {
					    swiping = true;
					    if (touched != null && touched.getParent() != null) {
						    L.v("requestDisallowInterceptTouchEvent(true)");
						    touched.getParent().requestDisallowInterceptTouchEvent(true);
						    touched.removeCallbacks(longClickTimer);
					    }
				    }

					/*
					 * Only commit the action if we have reached the COMMIT_PERCENT AND
					 * we are moving in the positive direction. Otherwise if the user
					 * moves to commit and then reverses without lifting their finger
					 * the move will commit.
					 */
				    if (transX_abs < transX_abs_prev)
					    committed = false;
				    else
					    committed = transX_abs / WIDTH > COMMIT_PERCENT;
				    transX_abs_prev = transX_abs;
			    }
			    // Returns false so the row's parents also see move events.
			    return false;
	    }
		return false;
    }

	/**
	 * If the swipe is committed, slide the view off to the left by the screen width,
	 * then reset its translation and notify the observer; if the observer asks for it,
	 * the view is faded back in. Otherwise the view slides back to its home position.
	 * @param v the view to set the translation of
	 * @param sli the item shown by the view
	 */
	private void animateHome(final View v, final SongListItem sli) {
		// A committed swipe slides the row fully off screen before the observer acts; otherwise it
		// snaps back to zero.
		if (committed) {
			ObjectAnimator oa = ObjectAnimator.ofFloat(v, View.TRANSLATION_X, -WIDTH);
			oa.addListener(new MAnimatorListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// Translation is reset before the observer is told, so a reused row view
					// starts in place.
					v.setTranslationX(0);
					boolean fadeBackIn = observer.onItemSwipe(sli);
					if(fadeBackIn) {
						v.setAlpha(0);
						ObjectAnimator oa = ObjectAnimator.ofFloat(v, View.ALPHA, 1);
						oa.addListener(new MAnimatorListener() {
							@Override
							public void onAnimationEnd(Animator animation) {
							}
						});
						oa.start();
					}
                }
            });
			oa.start();
		} else
			ObjectAnimator.ofFloat(v, View.TRANSLATION_X, 0).start();
	}

	/**
	 * Shows the click colour for 100 ms before resetting it and reporting the click, so the tap is
	 * visible.
	 */
	private void clickBackground(final SongListItem sli, final View v) {
		v.setBackgroundColor(clickColor.getCode());
		v.postDelayed(new Runnable() {
			@Override
			public void run() {
				observer.resetSwipeBackground(sli, v);
				observer.onItemClick(sli);
			}
		}, 100);
	}

	public interface Observer {
		public void resetSwipeBackground(SongListItem sli, View v);
		public void onItemClick(SongListItem sli);
		public void onItemLongClick(SongListItem sli);
		public boolean onItemSwipe(SongListItem sli);
		public boolean isItemTouchEnabled();
	}
}
