/*
 * Runs a side drawer that the user drags out by an anchor strip, and that can also be opened or
 * closed by method calls or broadcast intents. The anchor's touch listener moves the anchor and
 * the slide parent with the finger and darkens the background, then on release calls openDrawer or
 * closeDrawer. Those animate the slide parent and background, and store the open flag and selected
 * drawer index in the Observer, which holds that state rather than this class. They then broadcast
 * a notification carrying the index. handleBroadcast maps the DO_* actions onto the same open,
 * close and toggle paths.
 */
package com.gartaren.songscroll3.common;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.gartaren.common.log.Logger;

import junit.framework.Assert;

public class DrawerPuller {
	private static final Logger L = new Logger(DrawerPuller.class);
	
	/**
	 * Duration in milliseconds of the animated open and close.
	 */
	static final int DRAWER_SPEED_MS = 200;
	public static final String DO_TOGGLEDRAWER = "DO_TOGGLEDRAWER";
	public static final String DO_CLOSEDRAWER = "DO_CLOSEDRAWER";
	public static final String DO_OPENDRAWER = "DO_OPENDRAWER";
	public static final String NOTIFY_DRAWER_CLOSED = "NOTIFY_DRAWER_CLOSED";
	public static final String NOTIFY_DRAWER_OPENED = "NOTIFIY_DRAWER_OPENED";
	
	/**
	 * The DrawerPuller reads and writes the opened flag and the selected drawer index through this
	 * interface instead of keeping its own copy.
	 */
	public interface Observer {
		public boolean isDrawerOpened();
		public void setDrawerOpened(boolean drawerOpened);
		public int getSelectedDrawer();
		public void setSelectedDrawer(int selectedDrawer);
	}
	
	/**
	 * Full width that the drawer is measured against; the slide parent rests at translation -width
	 * when closed.
	 */
	final int width;
	final View drawerAnchor;
	final View drawerSlideParent;
	final View drawerSlideContent;
	final View drawerSlideShadow;
	final View drawerBackground;
	final View[] drawerOptions;
	final Observer observer;
	
	public DrawerPuller(
			int width, 
			View drawerAnchor, 
			View drawerSlideParent,
			View drawerSlideContent,
			View drawerSlideShadow,
			View drawerBackground,
			View[] drawerOptions,
			Observer observer) {
		
		L.d("construct");
		
		this.width = width;
		this.drawerAnchor = drawerAnchor;
		
		this.drawerSlideParent = drawerSlideParent;
		this.drawerSlideContent = drawerSlideContent;
		this.drawerSlideShadow = drawerSlideShadow;
		this.drawerBackground = drawerBackground;
		this.drawerOptions = drawerOptions;
		// The content takes 80% of the width, for example 800 for a width of 1000; dragging clamps
		// the anchor to this content width.
		this.drawerSlideContent.getLayoutParams().width = (int) (width * .8);
		this.observer = observer;

		L.d("construct drawerAnchor.setOnTouchListener(drawAnchorOnTouchListener)");
		drawerAnchor.setOnTouchListener(drawAnchorOnTouchListener);
		drawerAnchor.setVisibility(View.VISIBLE);
		drawerSlideShadow.setVisibility(View.VISIBLE);
		
		// Shows only the option view at the Observer's selected index, so that index must lie
		// within drawerOptions.
		refreshGui_selectedDrawer();
	}
	/**
	 * Writes the width back with setLayoutParams so the view is laid out again with it.
	 */
	static void setWidth(View v, int width) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		lp.width = width;
		v.setLayoutParams(lp);
	}
	/**
	 * Width in pixels of the anchor strip while the drawer is closed.
	 */
	static final int ANCHOR_SMALL_WIDTH = 30;
	
	/**
	 * Starts true; setWideScreen clears it, which stops background darkening and hides the anchor
	 * once the drawer is open.
	 */
	private boolean skinnyScreen = true;
	
	View.OnTouchListener drawAnchorOnTouchListener = new View.OnTouchListener() {
		
		// Becomes true during a drag only if the slide parent's position really changed; it is
		// reset at each release.
		boolean moved = false;
		// The anchor is moved to the finger on each MOVE, so the next MOVE's x is the step since
		// then; 0 or more means the last step went right or stayed put.
		float deltaX;
		
		@Override
		public boolean onTouch(View v, MotionEvent me) {
			L.v("drawAnchorOnTouchListener.onTouch", ToString.motionEvent(me));
			boolean consumeEvent = false;
			
			switch (me.getActionMasked()) {
			
			case MotionEvent.ACTION_DOWN:
				
				L.v("drawerAnchor ACTION_DOWN");
				
				// A drawer is chosen only while closed, so an open drawer keeps its selection.
				if (!observer.isDrawerOpened()) {
					// With two drawers, the touched half of the anchor picks the drawer
					if (drawerOptions.length == 1)
				      observer.setSelectedDrawer(0);
				    else if (drawerOptions.length == 2) {
				      // The top half picks drawer 0 and the bottom half drawer 1; with a height of
				      // 600, y 250 picks 0 and y 400 picks 1.
				      if (me.getY() < drawerAnchor.getHeight() / 2) {
				        observer.setSelectedDrawer(0);
				        refreshGui_selectedDrawer(0);
				      } else {
				        observer.setSelectedDrawer(1);
				        refreshGui_selectedDrawer(1);
				      }
				    } else {
				      // Any option count other than one or two fails here.
				      Assert.assertTrue(false);
				    }
				}
				
				// Returning true for DOWN keeps the gesture's later MOVE and UP events coming to
				// this anchor.
				consumeEvent = true;
				break;
				
			case MotionEvent.ACTION_MOVE:
				
				deltaX = me.getX();
				
				// New anchor position is its current translation plus the finger's x inside it.
				float tx = drawerAnchor.getTranslationX() + me.getX();
				
				// Alpha grows with how far the drawer is pulled, capped at 0.8; with width 1000,
				// shadow 20 and tx 480 it is 0.8 * 500 / 1000 = 0.4.
				float drawerBackgroundAlpha = tx + drawerSlideShadow.getWidth();
				drawerBackgroundAlpha = Math.min(.8f, .8f * drawerBackgroundAlpha / width);
				
				// Clamped after the alpha is computed, so the anchor stops at the content width
				// while the alpha alone reaches its cap.
				tx = Math.min(tx, drawerSlideContent.getWidth());

				drawerAnchor.setTranslationX(tx);

				// Converts the anchor position to the slide parent's translation so the drawer
				// edge follows the finger; with width 1000, shadow 20 and tx 480 this is -500.
				// Even at full clamp it stays below 0, so only openDrawer brings it to 0.
				tx = -width + tx + drawerSlideShadow.getWidth();
				
				moved |= (drawerSlideParent.getTranslationX() != tx);
				
				drawerSlideParent.setTranslationX(tx);
				if (skinnyScreen) {
					drawerBackground.setAlpha(drawerBackgroundAlpha);
				}
				
				break;
				
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				
				// True when the anchor was pulled to the clamp at the content width.
				boolean openWaySoFar = drawerAnchor.getTranslationX() >= drawerSlideContent.getWidth() ? true : false;
				
				// A drag that moved the drawer opens it if it reached the clamp or if its last
				// step went right; a drag whose last step went left, or a tap, closes it.
				if (openWaySoFar && moved) {
					
					openDrawer(true);
					
				} else if (deltaX >= 0 && moved) {
					
					openDrawer(true);
					
				} else {
					
					L.v("drawAchorOnTouchListener.ACTION_UP > closeDrawer");
					closeDrawer();
					
				}
				
				// deltaX is kept between gestures but is read only when moved is true.
				moved = false;
				
				break;
			}
			// Only DOWN is consumed; MOVE, UP and CANCEL return false.
			return consumeEvent;
		}
	};
	
	public void closeDrawer() { closeDrawer(null); }
	public void closeDrawer(final Intent sendWhenDone) { closeDrawer(sendWhenDone, true); }
	/**
	 * With sendWhenDone, that intent is broadcast first and the closed notification 500 ms later;
	 * with neither it nor sendClosedIntent, no broadcast is sent.
	 */
	public void closeDrawer(final Intent sendWhenDone, final boolean sendClosedIntent) {
		
		L.v("closeDrawer " + (sendWhenDone != null) + " " + sendClosedIntent);
	
		// Anchor and open flag are reset at once, before the animation, whereas openDrawer sets
		// the flag only when its animation ends.
		drawerAnchor.setTranslationX(0);
		setWidth(drawerAnchor, ANCHOR_SMALL_WIDTH);
		observer.setDrawerOpened(false);
		
		MAnimatorSet as = new MAnimatorSet();
		as.add(ObjectAnimator.ofFloat(drawerSlideParent, View.TRANSLATION_X, -width));
		as.add(ObjectAnimator.ofFloat(drawerBackground, View.ALPHA, 0));
		as.addListener(new MAnimatorListener() { @Override public void onAnimationEnd(Animator animation) {
			
			final Runnable runAfter = new Runnable() { @Override public void run() {
				
				final Intent i = new Intent(DrawerPuller.NOTIFY_DRAWER_CLOSED);
				// Receivers get the Observer's selected index under "selectedDrawer".
				i.putExtra("selectedDrawer", observer.getSelectedDrawer());
				drawerAnchor.getContext().sendBroadcast(i);
				
			}};
			
			if (sendWhenDone != null) {

				drawerAnchor.getContext().sendBroadcast(sendWhenDone);
				drawerAnchor.postDelayed(runAfter, 500);
				
			} else if (sendClosedIntent) {
				runAfter.run();
			}

			L.d("closeDrawer drawerAnchor.setOnTouchListener(drawAnchorOnTouchListener)");
			// Listener and visibility are restored here because a wide-screen open removes the
			// listener and hides the anchor.
			drawerAnchor.setOnTouchListener(drawAnchorOnTouchListener);
			drawerAnchor.setVisibility(View.VISIBLE);
			drawerSlideShadow.setVisibility(View.VISIBLE);
			
		}});
		as.start(DRAWER_SPEED_MS);
	}
	/**
	 * Reaches the same end state as closeDrawer at once, without animation or any broadcast.
	 */
	public void closeDrawer_NoAnim() {
		L.v("closeNoAnim");
		drawerAnchor.setTranslationX(0);
		setWidth(drawerAnchor, ANCHOR_SMALL_WIDTH);
		observer.setDrawerOpened(false);
		drawerSlideParent.setTranslationX(-width);
		drawerBackground.setAlpha(0);

		L.d("closeDrawer_NoAnim drawerAnchor.setOnTouchListener(drawAnchorOnTouchListener)");
		drawerAnchor.setOnTouchListener(drawAnchorOnTouchListener);
		drawerAnchor.setVisibility(View.VISIBLE);
		drawerSlideShadow.setVisibility(View.VISIBLE);
	}

	public void openDrawer(final boolean animate) {
		
		L.v("openDrawer", animate, width, drawerSlideShadow.getWidth());
		
		// Moves the anchor to the right edge of the open drawer at the shadow's width; with width
		// 1000 and shadow 20 it sits at 980 and is 20 wide.
		drawerAnchor.setTranslationX(width - drawerSlideShadow.getWidth());
		setWidth(drawerAnchor, drawerSlideShadow.getWidth());

		MAnimatorSet as = new MAnimatorSet();
		as.add(ObjectAnimator.ofFloat(drawerSlideParent, View.TRANSLATION_X, 0));
		if (skinnyScreen)
		as.add(ObjectAnimator.ofFloat(drawerBackground, View.ALPHA, .8f));
		as.addListener(new MAnimatorListener() { @Override public void onAnimationEnd(Animator animation) {

			// The open flag is set only here, so isDrawerOpened stays false while the drawer
			// slides open.
			observer.setDrawerOpened(true);
			
			final Intent i = new Intent(DrawerPuller.NOTIFY_DRAWER_OPENED);
			i.putExtra("selectedDrawer", observer.getSelectedDrawer());
			drawerAnchor.getContext().sendBroadcast(i);
			
			if (skinnyScreen) {
				
				L.d("openDrawer skinny drawerAnchor.setOnTouchListener(drawAnchorOnTouchListener)");
				drawerAnchor.setOnTouchListener(drawAnchorOnTouchListener);
				drawerAnchor.setVisibility(View.VISIBLE);
				drawerSlideShadow.setVisibility(View.VISIBLE);

			} else {
				// On wide screens the anchor stops taking touches; only a close call restores it.
				L.d("openDrawer fat drawerAnchor.setOnTouchListener(null)");
				drawerAnchor.setOnTouchListener(null);
				drawerAnchor.setVisibility(View.GONE);
				drawerSlideShadow.setVisibility(View.GONE);
			}
			
		}});
		// Without animation the duration is 0, but the end listener still runs, so the opened
		// broadcast is still sent.
		as.start(!animate ? 0 : DRAWER_SPEED_MS);
	}
	private void refreshGui_selectedDrawer() {
		refreshGui_selectedDrawer(observer.getSelectedDrawer());
	}
	/**
	 * Hides every option, then shows the one at index; an index outside the array throws.
	 */
	private void refreshGui_selectedDrawer(int index) {
			for (View v : drawerOptions)
				v.setVisibility(View.GONE);
			drawerOptions[index].setVisibility(View.VISIBLE);
	}
	public void setContentWidth(int contentWidth) {
		L.v("setContentWidth " + contentWidth);
		// Changes the content width that later drags clamp to.
		drawerSlideContent.getLayoutParams().width = contentWidth;
	}
	
	public void setWideScreen() {
		
		L.v("darkenWhilePull");
		// Turning off skinny mode clears the background darkening at once.
		skinnyScreen = false;

		drawerBackground.setAlpha(0);

	}
	void toggleDrawer() {
		L.v("toggleDrawer");
		// Only a translation of exactly 0, meaning fully open, closes; any other position,
		// including mid-drag, opens.
		if (drawerSlideParent.getTranslationX() == 0)
			closeDrawer();
		else
			openDrawer(true);
	}
	public void handleBroadcast(Intent i) {
		String action = i.getAction();
		if (action.equals(DO_TOGGLEDRAWER)) {
		  toggleDrawer();
		} else if (action.equals(DO_OPENDRAWER)) {
	      // The drawerIndex extra is optional; without it -1 keeps the current selection.
	      int selectedDrawer = i.getIntExtra("drawerIndex", -1);
	      if (selectedDrawer >= 0) {
	        observer.setSelectedDrawer(selectedDrawer);
	        refreshGui_selectedDrawer(selectedDrawer);
	      }
		  openDrawer(true);
		} else if (action.equals(DO_CLOSEDRAWER)) {
		  closeDrawer();
		}
	  }
	}
