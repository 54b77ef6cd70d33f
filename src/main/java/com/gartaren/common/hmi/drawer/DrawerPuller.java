/*
 * Drives a slide-in drawer from touch input and broadcasts. A narrow anchor view receives the
 * drag: on touch down it picks which option view to show, on each move it shifts the anchor and
 * the slide parent and darkens the background, and on release it calls openDrawer or closeDrawer.
 * The open and close paths animate the slide parent between translation 0 and -width, record the
 * state in the Observer and broadcast NOTIFY_DRAWER_OPENED or NOTIFY_DRAWER_CLOSED with the
 * selected option. handleBroadcast lets other components open, close or toggle the drawer by
 * intent action.
 */
package com.gartaren.common.hmi.drawer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.gartaren.common.hmi.anim.MAnimatorListener;
import com.gartaren.common.hmi.anim.MAnimatorSet;
import com.gartaren.common.log.Logger;

import junit.framework.Assert;

public class DrawerPuller {
    /**
     * Holds the drawer state outside this class; the selected index is used to index
     * drawerOptions, and isDrawerOpened decides whether a touch down may change the selection.
     */
    public interface Observer {
        public boolean isDrawerOpened();

        public int getSelectedDrawer();

        public void setDrawerOpened(boolean opened);

        public void setSelectedDrawer(int i);
    }

    final static Logger L = new Logger(DrawerPuller.class.toString());
    public final static String NOTIFY_DRAWER_OPENED = "NOTIFIY_DRAWER_OPENED";
    public static final String NOTIFY_DRAWER_CLOSED = "NOTIFY_DRAWER_CLOSED";
    public static final String DO_CLOSEDRAWER = "DO_CLOSEDRAWER";
    public static final String DO_OPENDRAWER = "DO_OPENDRAWER";
    public static final String DO_TOGGLEDRAWER = "DO_TOGGLEDRAWER";
    /**
     * Anchor width, as a layout width in pixels, while the drawer is closed; when open the anchor
     * takes the shadow's width instead.
     */
    static final int ANCHOR_SMALL_WIDTH = 20;
    /**
     * Duration handed to both the open and the close animation.
     */
    static final int DRAWER_SPEED_MS = 200;
    final int width;
    final View drawerAnchor;
    final View drawerSlideParent;
    final View drawerSlideContent;
    final View drawerSlideShadow;
    final View drawerBackground;
    final View[] drawerOptions;
    final Observer observer;
    private boolean darkenWhilePull = true;

    public DrawerPuller(int width, final View drawerAnchor,
                        final View drawerSlideParent, final View drawerSlideContent,
                        final View drawerSlideShadow, final View drawerBackground, final View[] drawerOptions, final Observer observer) {
        this.width = width;
        this.drawerAnchor = drawerAnchor;
        this.drawerSlideParent = drawerSlideParent;
        this.drawerSlideContent = drawerSlideContent;
        this.drawerSlideShadow = drawerSlideShadow;
        this.drawerBackground = drawerBackground;
        this.drawerOptions = drawerOptions;

        // The content panel takes 80% of the given width, e.g. 800 of 1000; setContentWidth can
        // later override it.
        drawerSlideContent.getLayoutParams().width = (int) (width * .8);
        this.observer = observer;

        drawerAnchor.setOnTouchListener(new View.OnTouchListener() {
            // Set once a move actually shifted the slide parent; reset on release so a plain tap
            // closes instead of opening.
            boolean moved = false;

            @Override
            public boolean onTouch(View v, final MotionEvent me) {

                boolean rv = false;

                switch (me.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:

                        // pick the drawer option by the touched half of the anchor
                        if (!observer.isDrawerOpened()) {
                            // With one option it is selected without changing visibility; with
                            // two, the anchor's upper half picks option 0, e.g. y 150 on a
                            // 400-high anchor; any other count fails the assertion.
                            if (drawerOptions.length == 1)
                                observer.setSelectedDrawer(0);
                            else if (drawerOptions.length == 2) {
                                if (me.getY() < drawerAnchor.getHeight() / 2) {
                                    observer.setSelectedDrawer(0);
                                    refreshGui_selectedDrawer(0);
                                } else {
                                    observer.setSelectedDrawer(1);
                                    refreshGui_selectedDrawer(1);
                                }
                            } else
                                Assert.assertTrue(false);
                        }

                        // Consuming the down event is what makes Android deliver the following
                        // move and up events to this listener; every other event returns false.
                        rv = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:

                        // The drawer opens only if the drag moved and either the anchor reached
                        // the content's width or the last move's x, relative to the anchor, was
                        // not negative; otherwise it closes.
                        boolean ended_right = drawerAnchor.getTranslationX() >= drawerSlideContent.getWidth();
                        if (ended_right && moved) {
                            openDrawer();
                        } else if (deltaX >= 0 && moved) {
                            openDrawer();
                        } else {
                            closeDrawer();
                        }

                        moved = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Kept for the release check; me.getX() is relative to the anchor, which
                        // already carries its translation, so adding it moves the anchor under the
                        // finger.
                        deltaX = me.getX();
                        float anchorTranslationX = drawerAnchor.getTranslationX() + me.getX();

                        // Alpha grows with the pulled distance and is capped at 0.8: with width
                        // 1000, shadow 40 and anchor position 460, (460+40)*0.8/1000 gives 0.4. It
                        // is taken before the anchor is clamped to the content width.
                        float alpha = Math.min(.8f, (anchorTranslationX + drawerSlideShadow.getWidth()) * .8f / width);
                        anchorTranslationX = Math.min(anchorTranslationX, drawerSlideContent.getWidth());
                        drawerAnchor.setTranslationX(anchorTranslationX);

                        // The slide parent sits at -width when closed; in the example above it
                        // moves to -1000+460+40 = -500, so it shifts by exactly as much as the
                        // anchor does.
                        float slideTranslationX = -width + anchorTranslationX + drawerSlideShadow.getWidth();
                        moved |= drawerSlideParent.getTranslationX() != slideTranslationX;
                        drawerSlideParent.setTranslationX(slideTranslationX);
                        if (darkenWhilePull) {
                            drawerBackground.setAlpha(alpha);
                        }

                        break;
                }
                return rv;
            }

            float deltaX;
        });

        // Tapping the shadow view closes the drawer.
        drawerSlideShadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                closeDrawer();
            }
        });

        // Shows only the option the observer currently has selected, so that index must lie within
        // drawerOptions.
        refreshGui_selectedDrawer();
    }

    /**
     * Reassigning the layout params, not just editing them, makes the view lay out again with the
     * new width.
     */
    static void setWidth(View view, int width) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = width;
        view.setLayoutParams(lp);
    }

    /**
     * Puts the drawer in its open layout at once, with no animation and no NOTIFY_DRAWER_OPENED
     * broadcast.
     */
    public void openDrawer_NoAnim() {
        L.v("openDrawer_NoAnim");
        // In the open layout the anchor shrinks to the shadow's width and sits at width minus that
        // width, where a click on it closes the drawer.
        drawerAnchor.setTranslationX(width - drawerSlideShadow.getWidth());
        setWidth(drawerAnchor, drawerSlideShadow.getWidth());

        drawerSlideParent.setTranslationX(0);

        if (darkenWhilePull)
            drawerBackground.setAlpha(0.8f);
        observer.setDrawerOpened(true);

        drawerAnchor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                closeDrawer();
            }
        });
    }

    /**
     * Unlike openDrawer_NoAnim, the observer reports the drawer as open only when the animation
     * ends, together with the broadcast carrying the selected option.
     */
    void openDrawer() {
        L.v("openDrawer");
        drawerAnchor.setTranslationX(width - drawerSlideShadow.getWidth());
        setWidth(drawerAnchor, drawerSlideShadow.getWidth());

        MAnimatorSet as = new MAnimatorSet();
        as.add(
                ObjectAnimator.ofFloat(drawerSlideParent, View.TRANSLATION_X, 0));
        if (darkenWhilePull)
            as.add(
                    ObjectAnimator.ofFloat(drawerBackground, View.ALPHA, 0.8f));
        as.addListener(new MAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                observer.setDrawerOpened(true);
                Intent intent = new Intent(NOTIFY_DRAWER_OPENED);
                intent.putExtra("selectedDrawer", observer.getSelectedDrawer());
                drawerAnchor.getContext().sendBroadcast(intent);
            }
        });
        as.start(DRAWER_SPEED_MS);

        drawerAnchor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                closeDrawer();
            }
        });
    }

    public void closeDrawer() {
        closeDrawer(null);
    }

    public void closeDrawer(final Intent sendWhenDone) {
        closeDrawer(sendWhenDone, true);
    }

    /**
     * Resets to the closed layout at once without broadcasts; the background alpha is cleared even
     * when darkening is turned off.
     */
    public void closeDrawer_NoAnim() {
        L.v("closeNoAnim");
        drawerAnchor.setTranslationX(0);
        setWidth(drawerAnchor, ANCHOR_SMALL_WIDTH);
        observer.setDrawerOpened(false);
        drawerSlideParent.setTranslationX(-width);
        drawerBackground.setAlpha(0);
        drawerAnchor.setOnClickListener(null);
    }

    /**
     * The observer is marked closed at once, before the animation starts, unlike the open path.
     * When the animation ends, a given sendWhenDone is broadcast first and NOTIFY_DRAWER_CLOSED
     * follows 500 ms later whatever sendClosedIntent says; without it, the closed notice is sent
     * only if sendClosedIntent is true.
     */
    public void closeDrawer(final Intent sendWhenDone, final boolean sendClosedIntent) {
        L.v("closeDrawer " + (sendWhenDone != null) + " " + sendClosedIntent);
        drawerAnchor.setTranslationX(0);
        setWidth(drawerAnchor, ANCHOR_SMALL_WIDTH);
        observer.setDrawerOpened(false);
        MAnimatorSet as = new MAnimatorSet();
        as.add(
                ObjectAnimator.ofFloat(drawerSlideParent, View.TRANSLATION_X, -width));
        as.add(
                ObjectAnimator.ofFloat(drawerBackground, View.ALPHA, 0.0f));
        final Runnable runnable = new Runnable() {

            @Override
            public void run() {
                {
                    Intent intent = new Intent(NOTIFY_DRAWER_CLOSED);
                    intent.putExtra("selectedDrawer", observer.getSelectedDrawer());
                    drawerAnchor.getContext().sendBroadcast(intent);
                }
            }
        };
        as.addListener(new MAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (sendWhenDone != null) {
                    drawerAnchor.getContext().sendBroadcast(sendWhenDone);
                    // the closed notification follows the requested intent after a delay
                    drawerAnchor.postDelayed(runnable, 500);
                } else if (sendClosedIntent) {
                    runnable.run();
                }
            }
        });
        as.start(DRAWER_SPEED_MS);
        drawerAnchor.setOnClickListener(null);
    }

    /**
     * The open state is read from the slide parent's translation being exactly 0, not from the
     * observer, so a drawer mid-animation or mid-drag counts as closed and gets opened.
     */
    void toggleDrawer() {
        L.v("toggleDrawer");
        if (drawerSlideParent.getTranslationX() == 0)
            closeDrawer();
        else
            openDrawer();
    }

    public void handleBroadcast(Intent intent) {
        String action = intent.getAction();
        if (action.equals(DO_TOGGLEDRAWER)) {
            toggleDrawer();
        } else if (action.equals(DO_OPENDRAWER)) {
            // A missing drawerIndex extra gives -1 and keeps the current selection; a non-negative
            // index must lie within drawerOptions.
            int drawerIndex = intent.getIntExtra("drawerIndex", -1);
            if (drawerIndex >= 0) {
                observer.setSelectedDrawer(drawerIndex);
                refreshGui_selectedDrawer(drawerIndex);
            }
            openDrawer();
        } else if (action.equals(DO_CLOSEDRAWER)) {
            closeDrawer();
        }
    }

    /**
     * Changes the visible drawer option to the one that's currently selected
     */
    private void refreshGui_selectedDrawer() {
        refreshGui_selectedDrawer(observer.getSelectedDrawer());
    }

    /**
     * Changes the visible drawer option to the one specified
     *
     * @param index
     */
    private void refreshGui_selectedDrawer(int index) {
        // Hides every option first so exactly one stays visible.
        for (View v : drawerOptions) {
            v.setVisibility(View.GONE);
        }
        drawerOptions[index].setVisibility(View.VISIBLE);
    }

    public void setContentWidth(int width) {
        L.v("setContentWidth " + width);
        drawerSlideContent.getLayoutParams().width = width;
    }

    /**
     * Turning darkening off hides the shadow and clears the background alpha; turning it on
     * restores no alpha until the next pull or open.
     */
    public void darkenWhilePull(boolean darkenWhilePull) {
        L.v("darkenWhilePull " + darkenWhilePull);
        this.darkenWhilePull = darkenWhilePull;
        drawerSlideShadow.setVisibility(!darkenWhilePull ? View.GONE : View.VISIBLE);

        if(!darkenWhilePull){
            drawerBackground.setAlpha(0);
        }
    }
}
