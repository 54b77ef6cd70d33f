/*
 * Shows playlists as expandable groups with their songs as child rows, and turns touches on song
 * rows into tap-to-play, swipe-to-remove and long-press drag-to-reorder. The touch listener from
 * getOnTouchListener reads each row's Item tag. A long press stores the dragged song and playlist
 * in the adapter and starts a framework drag. The drag listener, shared by the list and the two
 * scroller views, then reorders the song live and scrolls while the drag hovers a scroller.
 * DRAG_ENDED clears the drag song, and autoScroll counts flat rows to bring the playing song into
 * view.
 */
package com.gartaren.songscroll3.hmi.drawer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.gartaren.common.app.Screen;
import com.gartaren.common.log.Logger;
import com.gartaren.songscroll3.R;
import com.gartaren.songscroll3.audio.PlayerService;
import com.gartaren.songscroll3.common.MAnimatorListener;
import com.gartaren.songscroll3.common.MObjectAnimator;
import com.gartaren.songscroll3.common.ToString;
import com.gartaren.songscroll3.data.Song;
import com.gartaren.songscroll3.hmi.drawer.DrawerPlaylistAdapter.Group;
import com.gartaren.songscroll3.hmi.drawer.DrawerPlaylistAdapter.Item;

import junit.framework.Assert;

public class DrawerPlaylistView extends ExpandableListView
{
	private static final Logger L = new Logger(DrawerPlaylistView.class);

	/**
	 * Holds this view so the anonymous listeners below, where `this` is the listener, can reach
	 * the list.
	 */
	private ExpandableListView thisListView;
	private View scrollUpView;
	private View scrollDownView;

	/**
	 * Used as the swipe yardstick: the commit threshold is a fraction of it, and a committed swipe
	 * slides the row this far off screen.
	 */
	private int screenWidth;

	public DrawerPlaylistView(Context context)
	{
		super(context);
		init(context);
	}

	public DrawerPlaylistView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	public DrawerPlaylistView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	/**
	 * Every constructor calls this, so the adapter, the long-click handler and the drag listener
	 * are always set up.
	 */
	private void init(Context context)
	{
		thisListView = this;
		screenWidth = Screen.getWidthPixels(context);

		setOnItemLongClickListener(new OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				boolean consumed = true;
				// The id is read as a packed position. Long presses on songs are consumed here but
				// do nothing, because song long presses are timed by the touch listener instead.
				int itemType = ExpandableListView.getPackedPositionType(id);
				if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) // song
				{
				}
				else if (itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) // playlist
				{
					// Group rows carry a Group tag; its playlist goes to PlayerService together
					// with the row's context.
					Group group = (Group) view.getTag();
					PlayerService.reqUser_playlistContext(group.getPlaylist(), view.getContext());
				}
				else // none
				{
					consumed = false;
				}
				return consumed;
			}
		});
		setAdapter(new DrawerPlaylistAdapter(this));
		setOnDragListener(onDragListener);
	}

	/**
	 * Both scrollers get the same drag listener as the list, so entering or leaving them starts or
	 * stops scrolling and DRAG_ENDED fades them out.
	 */
	public void setScrollViews(View scrollUpView, View scrollDownView)
	{
		this.scrollUpView = scrollUpView;
		this.scrollDownView = scrollDownView;
		scrollUpView.setOnDragListener(onDragListener);
		scrollDownView.setOnDragListener(onDragListener);
	}

	/**
	 * Turns the playing song into a flat list position: each group row counts one, and children
	 * count only inside expanded groups. Example: group 0 is collapsed and group 1 is expanded
	 * with the song at child 2, which gives 0, 1, then 2, 3, 4, so pos is 4.
	 */
	public void autoScroll()
	{
		Song song = PlayerService.getSong();
		if (song != null)
		{
			String playlist = PlayerService.getCurrentPlaylistName();
			if (playlist != null)
			{
				int pos = -1;
				group: for (int g = 0; g < adapter().getGroupCount(); g++)
				{
					pos++;
					if (thisListView.isGroupExpanded(g))
					{
						for (int c = 0; c < adapter().getChildrenCount(g); c++)
						{
							pos++;
							Item item = (Item) adapter().getChild(g, c);
							if (item.getSong() != null && item.getSong().equals(song))
							{
								// found it!
								final int fpos = pos;
								// A third of the list height, so the found row lands about a third
								// of the way down.
								final int offset = getHeight() / 3;
								// Posted so the selection happens after any pending layout, such
								// as the one that follows refresh.
								post(new Runnable()
								{
									@Override
									public void run()
									{
										L.v("autoScroll setSelectionFromTop " + fpos + " " + offset);
										setSelectionFromTop(fpos, offset);
									}
								});
								break group;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Holds the scroll state (scrollDir, scrollClickDelta) that the tick loop shares with the drag
	 * events.
	 */
	OnDragListener onDragListener = new OnDragListener()
	{
		@Override
		public boolean onDrag(View v, DragEvent event)
		{
			L.v("onDrag", ToString.dragEvent(event));
			boolean consumed = true;
			switch (event.getAction())
			{
				case DragEvent.ACTION_DRAG_STARTED:
				{
					// Every view the listener is on gets DRAG_STARTED, so this check runs when the
					// drag starts, once per scroller view.
					if (v == scrollUpView || v == scrollDownView)
					{
						checkShowScrollers();
					}
				}
				break;
				case DragEvent.ACTION_DRAG_ENTERED:
				{
					// hovering over a scroller starts scrolling in its direction
					if (v == scrollUpView)
					{
						scrollTick(ScrollDir.up);
					}
					else if (v == scrollDownView)
					{
						scrollTick(ScrollDir.down);
					}
				}
				break;
				case DragEvent.ACTION_DRAG_EXITED:
				{
					if (v == scrollUpView || v == scrollDownView)
					{
						// Leaving a scroller sets the direction to none; the next tick then stops
						// the loop and resets the speed.
						scrollTick(ScrollDir.none);
					}
				}
				break;
				case DragEvent.ACTION_DRAG_LOCATION:
				{
					// Only the list's own events have coordinates that pointToPosition
					// understands; it returns a negative value when the point is over no row.
					if (v == thisListView)
					{
						int x = (int)event.getX(); // x & y are relative to this view
						int y = (int)event.getY();
						int pos = pointToPosition(x, y);
						L.v("pointToPosition " + pos);
						if (pos >= 0)
						{
							long packedPos = getExpandableListPosition(pos);
							L.v("getExpandableListPosition " + packedPos);
							if (getPackedPositionType(packedPos) == PACKED_POSITION_TYPE_CHILD)
							{
								int c = getPackedPositionChild(packedPos);
								int g = getPackedPositionGroup(packedPos);
								L.v("getPackedPositionGroup " + g);
								L.v("getPackedPositionChild " + c);
								Item item = (Item) adapter().getChild(g, c);
								Song song = item.getSong();
								L.v("dragSong " + adapter().getDragSong().getTitle());
								L.v("hoverSong " + (song != null ? song.getTitle() : null));
								// Hovering over any other song of the dragged song's playlist moves
								// the dragged song to that place at once, so the list reorders live
								// while the finger moves, not on drop.
								if (song != null && item.getPlaylist().equals(adapter().getDragPlaylist()) && !adapter().getDragSong().equals(song))
								{
									// Stops any scroller loop, so a live reposition is not raced
									// by scroller-driven moves.
									scrollTick(ScrollDir.none);
									Assert.assertNotNull(song);
									PlayerService.repositionSong(adapter().getDragPlaylist(), adapter().getDragSong(), song);
									// Rebuilds the rows so the next hover sees the new order, then
									// rechecks which scrollers should show.
									adapter().refresh();
									checkShowScrollers();
								}
							}
						}
					}
				}
				break;
				case DragEvent.ACTION_DROP:
				{
					// Accepting the drop is enough because reordering already happened during
					// DRAG_LOCATION.
					consumed = true;
				}
				break;
				case DragEvent.ACTION_DRAG_ENDED:
				{
					// Runs once for each view the listener is on; clearing the drag song ends the
					// scroller-driven repositioning in scrollTick.
					adapter().setDragSong(null, null);
					if (v == scrollUpView || v == scrollDownView)
					{
						MObjectAnimator.fadeOutAnimator(v, false).start();
					}
					else if (v == thisListView)
					{
						adapter().refresh();
					}
					// Makes any pending tick take the stop branch, which ends the loop and resets
					// scrollClickDelta.
					scrollDir = ScrollDir.none;
				}
				break;
				default:
					consumed = false;
					break;
			}
			return consumed;
		}

		private ScrollDir scrollDir = ScrollDir.none;

		private void scrollTick(ScrollDir dir)
		{
			scrollDir = dir;
			scrollTick();
		}

		// Reposted every 20 ms while a direction is set, which drives the repeated scrolling.
		private Runnable scrollTickRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				scrollTick();
			}
		};

		// Scroll step in pixels. It starts at 20 and grows by 1 per tick, so scrolling speeds up:
		// 20, 21, 22 px per 20 ms.
		int scrollClickDelta = 20;

		private void scrollTick()
		{
			if (scrollDir == ScrollDir.up || scrollDir == ScrollDir.down)
			{
				if (scrollDir == ScrollDir.up)
				{
					// Scrolls by the current step, animated over 10 ms.
					smoothScrollBy(-scrollClickDelta, 10);
					// Repositions only when the step is a multiple of 5 (20, 25, 30…), which is
					// every fifth tick. The dragged song is moved to the first visible song of its
					// playlist, so it travels with the scroll.
					if (scrollClickDelta % 5 == 0)
					{
						if (adapter().getDragSong() != null)
						{
							PlayerService.repositionSong(adapter().getDragPlaylist(), adapter().getDragSong(), getFirstSong());
							adapter().refresh();
						}
					}
				}
				else if (scrollDir == ScrollDir.down)
				{
					smoothScrollBy(+scrollClickDelta, 10);
					if (scrollClickDelta % 5 == 0)
					{
						if (adapter().getDragSong() != null)
						{
							PlayerService.repositionSong(adapter().getDragPlaylist(), adapter().getDragSong(), getLastSong());
							adapter().refresh();
						}
					}
				}
				// Removing before posting keeps at most one pending tick, even when
				// scrollTick(dir) is called again while a loop is running.
				removeCallbacks(scrollTickRunnable);
				postDelayed(scrollTickRunnable, 20);

				scrollClickDelta++;
				// Checked after the increment, so the scroller check runs on the tick before each
				// reposition (at step 24 becoming 25, then repositioning at 25).
				if (scrollClickDelta % 5 == 0)
				{
					checkShowScrollers();
				}
			}
			else
			{
				// No repost here, so the loop ends and the next scroll starts slow again.
				scrollClickDelta = 20;
			}
		}

		// Only rows tagged with an Item of the drag playlist count; returns null when no such row is
		// visible.
		private Song getFirstSong()
		{
			for (int i=0; i<thisListView.getChildCount(); i++)
			{
				View view = thisListView.getChildAt(i);
				if (view.getTag() != null)
				{
					// song
					if (view.getTag() instanceof Item && ((Item) view.getTag()).getPlaylist().equals(adapter().getDragPlaylist()))
					{
						Item item = (Item) view.getTag();
						return item.getSong();
					}
				}
			}
			return null;
		}

		// Same as getFirstSong but scans attached rows from the bottom, for the downward scroll.
		private Song getLastSong()
		{
			for (int i=thisListView.getChildCount()-1; i>=0; i--)
			{
				View view = thisListView.getChildAt(i);
				if (view.getTag() != null)
				{
					// song
					if (view.getTag() instanceof Item && ((Item) view.getTag()).getPlaylist().equals(adapter().getDragPlaylist()))
					{
						Item item = (Item) view.getTag();
						return item.getSong();
					}
				}
			}
			return null;
		}


		// With a drag in progress, shows the up scroller only while the expanded group's first
		// song row is not attached, and the down scroller only while its last song row is not.
		// Without a drag song, both fade out.
		private void checkShowScrollers()
		{
			boolean showUp = false,
							showDown = false;
			if(adapter().getDragSong()!=null)
			{
				// Only the first expanded group is considered; if none is expanded, both scrollers
				// stay hidden.
				final int groupPos = getExpandedGroupPos();
				if (groupPos >= 0)
				{
					Song firstItem = ((Item)adapter().getChild(groupPos, 0)).getSong();
					Song lastItem = ((Item)adapter().getChild(groupPos, adapter().getChildrenCount(groupPos)-1)).getSong();
					L.v("firstItem", firstItem != null ? firstItem.getTitle() : null);
					L.v("lastItem", lastItem != null ? lastItem.getTitle() : null);
					showUp = showDown = true;
					for (int i = 0; i < thisListView.getChildCount(); i++)
					{
						View view = thisListView.getChildAt(i);
						Object tag = view.getTag();
						if (tag instanceof Item && ((Item) tag).getSong() != null)
						{
							Item item = (Item) tag;
							Song song = item.getSong();
							if (song.equals(firstItem))
							{
								showUp = false;
							}
							if (song.equals(lastItem))
							{
								showDown = false;
							}
						}
					}
				}
			}
			L.v("checkShowScrollers", "showUp="+showUp, "showDown="+showDown);
			if (showUp)
			{
				MObjectAnimator.fadeInAnimator(scrollUpView).start();
			}
			else
			{
				MObjectAnimator.fadeOutAnimator(scrollUpView).start();
			}
			if (showDown)
			{
				MObjectAnimator.fadeInAnimator(scrollDownView).start();
			}
			else
			{
				MObjectAnimator.fadeOutAnimator(scrollDownView).start();
			}
		}
	};

	/**
	 * Index of the first expanded group, or -1 when all groups are collapsed.
	 */
	public int getExpandedGroupPos()
	{
		for (int i=0; i< adapter().getGroupCount(); i++)
		{
			if (isGroupExpanded(i))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * The returned listener casts the touched view's tag to Item, so it fits only rows tagged that
	 * way.
	 */
	public View.OnTouchListener getOnTouchListener()
	{
		return onTouchListener;
	}

	/**
	 * Its state fields are shared across rows and reset on UP or CANCEL, so it tracks one gesture
	 * at a time.
	 */
	View.OnTouchListener onTouchListener = new View.OnTouchListener()
	{
		// Horizontal travel in pixels before a move counts as a swipe, which also cancels the
		// long-press timer.
		private static final float SWIPE_PX = 10f;
		private float x0;
		private float transX_abs_prev;
		// Fraction of screen width a swipe must pass: on a 1080 px screen that is more than 324
		// px.
		private static final float COMMIT_PERCENT = 0.30f;
		private boolean committed;
		private SwipeState swiping = SwipeState.noswipe;
		private boolean longPressed;
		private Runnable longClickTimer;

		@Override
		public boolean onTouch(final View view, MotionEvent event)
		{
			L.v("onTouch", ToString.motionEvent(event));
			boolean consumed = true;
			// Rows without a song pass touches through.
			if (!isItemTouchEnabled(view))
			{
				consumed = false;
			}
			else
			{
				final Item item = (Item) view.getTag();
				final Song song = item.getSong();
				final String playlist = item.getPlaylist();
				final int action = event.getActionMasked();
				switch (action)
				{
					case MotionEvent.ACTION_DOWN:
					{
						x0 = event.getX();
						transX_abs_prev = 0;
						// After 500 ms without a swipe or release, the row is highlighted, the
						// song becomes the adapter's drag song, and a framework drag starts with
						// an empty shadow; drag events then reach onDragListener.
						longClickTimer = new Runnable()
														{
															@Override
															public void run()
															{
																L.v("longClickTimer run");
																view.setBackgroundResource(R.color.click_highlight_drawer);
																longPressed = true;

																adapter().setDragSong(playlist, song);
																startDrag(null, new View.DragShadowBuilder(null), null, 0);
															}
														};
						// a long press starts dragging the song
						view.postDelayed(longClickTimer, 500);
					}
					break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
					{
						// Runs before the click test, so every release either slides the row out
						// or snaps it back.
						handleSwipeDone(view, playlist, song);
						// A tap is a release with neither a long press nor a swipe; everything
						// else only resets the row.
						if (action == MotionEvent.ACTION_UP && !longPressed && swiping == SwipeState.noswipe)
						{
							doClick(song, view);
						}
						else
						{
							onItemReset(view);
						}
						swiping = SwipeState.noswipe;
						committed = false;

						if (view != null)
						{
							if (view.getParent() != null)
							{
								L.v("requestDisallowInterceptTouchEvent(false)");
								view.getParent().requestDisallowInterceptTouchEvent(false);
								// Cancels a long press that has not fired yet and lets the parent
								// intercept touches again.
								view.removeCallbacks(longClickTimer);
							}
						}
						longPressed = false;

						view.setAlpha(1);
					}
					break;
					case MotionEvent.ACTION_MOVE:
					{
						// Once a drag has started, horizontal moves are ignored.
						if (longPressed)
						{
							// nothing
						}
						else
						{
							float x = event.getX();
							// getX is relative to the already translated view, so adding the delta
							// to the current translation tracks the finger. Example: down at
							// x0=100 and finger 15 px right gives transX 15; another 5 px reads as
							// x=105, so transX becomes 20.
							float transX = view.getTranslationX() + x - x0;
							view.setTranslationX(transX);
							float transX_abs = Math.abs(transX);
							if (transX_abs >= SWIPE_PX)
							{
								swiping = transX > 0 ? SwipeState.right : SwipeState.left;
								if (view != null)
								{
									if (view.getParent() != null)
									{
										L.v("requestDisallowInterceptTouchEvent(true)");
										// Stops the parent from taking the gesture (for example a
										// vertical scroll) mid-swipe.
										view.getParent().requestDisallowInterceptTouchEvent(true);
										view.removeCallbacks(longClickTimer);
									}
								}
							}
							// Moving back toward the start un-commits, so dragging a row out and
							// back does not remove the song.
							if (transX_abs < transX_abs_prev)
							{
								// touch is still going the wrong way...
								committed = false;
							}
							else
							{
								float percent = transX_abs / screenWidth;
								committed = percent > COMMIT_PERCENT;
							}
							transX_abs_prev = transX_abs;
						}
					}
					break;
					default:
					{
						consumed = false;
					}
				}
			}
			return consumed;
		}

		private void handleSwipeDone(final View v, final String playlist, final Song song)
		{
			if (committed)
			{
				// Slides the row a full screen width in the swipe direction; the song is removed
				// only when that animation ends.
				ObjectAnimator animator = ObjectAnimator.ofFloat(v, View.TRANSLATION_X, swiping == SwipeState.left ? -screenWidth : screenWidth);
				animator.addListener(new MAnimatorListener(){
					@Override
					public void onAnimationEnd(Animator animation)
					{
						PlayerService.removeSongFromPlaylist(playlist, song);
					}
				});
				animator.start();
			}
			else
			{
				// scroll back to zero
				ObjectAnimator.ofFloat(v, View.TRANSLATION_X, 0.f).start();
			}
		}

		// Flashes the highlight for 100 ms, then resets the row and broadcasts a "DO_PLAYNEWSONG"
		// intent carrying the song's path.
		private void doClick(final Song song, final View view)
		{
			view.setBackgroundResource(R.color.click_highlight_drawer);  // quick flash of highlighted item
			view.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					onItemReset(view);
					Intent i = new Intent("DO_PLAYNEWSONG");
					i.putExtra("path", song.getPath());
					getContext().sendBroadcast(i);
				}
			}, 100);
		}

		// Puts a row back to its resting look: adapter-drawn content, visible, no offset and fully
		// opaque.
		private void onItemReset(View view)
		{
			adapter().refreshItemView(view);
			view.setVisibility(VISIBLE);
			view.setTranslationX(0);
			view.setAlpha(1f);
		}

		// Touch is handled only for rows whose Item has a song.
		private boolean isItemTouchEnabled(View view)
		{
			final Item item = (Item) view.getTag();
			final Song song = item.getSong();
			return song != null;
		}
	};

	/**
	 * The adapter is set in init, so this cast holds for the view's lifetime.
	 */
	DrawerPlaylistAdapter adapter()
	{
		return (DrawerPlaylistAdapter) getExpandableListAdapter();
	}

	/**
	 * Rebuilds the rows; with scroll true, also moves the playing song into view.
	 */
	public void refresh(boolean scroll)
	{
		adapter().refresh();
		if (scroll)
		{
			autoScroll();
		}
	}

	public void clearBitmapCache()
	{
		adapter().clearBitmapCache();
	}

	enum SwipeState
	{
		noswipe,
		left,
		right
	}

	enum ScrollDir
	{
		up, down, none
	}
}
