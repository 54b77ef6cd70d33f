/*
 * Holds fixed feature switches, drawer width factors and a screen-width test that splits every
 * device into either wide or slim.
 */
package com.gartaren.songscroll3.hmi.settings;

import android.content.Context;

import com.gartaren.common.app.Screen;

public class Settings
{
	public static String TEST_IAP_MODE = null;
	public static final boolean ENABLE_MEMORY_ANALYTICS = false;
	public static final boolean ENABLE_VOICECOMMANDS = false;
	public static final boolean ENABLE_EDIT_ARTWORK = true;
	public static final boolean ENABLE_LYRICS = false;
	public static final boolean ENABLE_DEV_SETTINGS = false;
	public static final boolean ENABLE_STRICT_MODE = false;
	public static final boolean AUTO_SHOW_FILTER_KEYBOARD = false;

	public static final float DRAWER_WIDTH_FACTOR_NML = 0.8f;
	public static final float DRAWER_WIDTH_FACTOR_WIDE = 0.4f;

	/**
	 * Wide means the width reported by Screen is strictly greater than 1080 pixels, so a screen
	 * exactly 1080 pixels wide counts as slim.
	 */
	public static boolean isWideScreen (final Context context)
	{
		return Screen.getWidthPixels(context) > 1080;
	}

	/**
	 * Defined as the negation of isWideScreen, so the two tests can never both be true or both be
	 * false.
	 */
	public static boolean isSlimScreen (final Context context)
	{
		return !isWideScreen(context);
	}
}
