package com.gartaren.common.hmi.wrappers;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.gartaren.common.persist.Persistor;

/**
 * Base class for any Activity
 */
public abstract class MActivity extends Activity {

	/** Persistor */
	protected Persistor P;

	private BroadcastReceiver broadcastReceiver;

	/**
	 * The ID of the GUI layout to display
	 */
	protected abstract int getActivityLayoutId();

	/**
	 * The ID of the GUI's options menu
	 */
	protected abstract int getOptionsMenuId();

	/**
	 * @return View to set as a custom action bar
	 */
	protected abstract View getCustomActionBar();

	/**
	 * Called after the GUI of the activity is available
	 * 
	 * @param view
	 *            the activity root view
	 */
	protected abstract void handleActivityViewCreated(View view);

	/**
	 * Handle broadcast intents
	 * 
	 * @param intent
	 */
	protected abstract void handleBroadcast(Intent intent);

	/**
	 * Allows to register for broadcast intents
	 * 
	 * @param intentFilter
	 *            set of intents to register for
	 */
	protected abstract void registerIntents(IntentFilter intentFilter);

	/**
	 * Order matters: the layout is set first, the receiver is registered before subclass setup,
	 * and handleActivityViewCreated runs last so P and the action bar are ready.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getActivityLayoutId());
		IntentFilter intentFilter = new IntentFilter();
		// Subclasses add the actions to listen for; the receiver is registered even if they add
		// none.
		registerIntents(intentFilter);

		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleBroadcast(intent);
			}
		};
		registerReceiver(broadcastReceiver, intentFilter);

		// Returning null keeps the default action bar; otherwise the home icon and title are
		// hidden and only the custom view is shown.
		View customActionBar = getCustomActionBar();
		if (customActionBar != null) {
			ActionBar ab = getActionBar();
			ab.setDisplayShowHomeEnabled(false);
			ab.setDisplayShowTitleEnabled(false);
			ab.setCustomView(customActionBar);
			ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		}
		P = new Persistor(this);
		handleActivityViewCreated(getWindow().getDecorView());
	}

	/**
	 * Pairs with the registration in onCreate; every created activity unregisters its receiver
	 * here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * A menu ID of zero or less means no options menu is shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int menuId = getOptionsMenuId();
		if (menuId > 0) {
			getMenuInflater().inflate(menuId, menu);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home button always navigates up within the same task; other items go to
		// handleOptionsItemSelected.
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
		default:
			return handleOptionsItemSelected(item.getItemId());
		}
	}

	/**
	 * Default handles nothing; subclasses return true for items they consume.
	 */
	protected boolean handleOptionsItemSelected(int itemId) {
		return false;
	}
}
