/*
 * Fires broadcast Intents: each overload builds an Intent from the action name, adds at most one
 * named extra, and hands it to context.sendBroadcast.
 */
package com.gartaren.common.msg;

import android.content.Context;
import android.content.Intent;

public abstract class Sender {
	public static void sendIntent(String actionName, Context context) {
		Intent intent = new Intent(actionName);
		context.sendBroadcast(intent);
	}

	public static void sendIntent(String actionName, String argName, String argValue, Context context) {
		Intent intent = new Intent(actionName);
		intent.putExtra(argName, argValue);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Overloads differ only in the extra's type, which the receiver must match when reading it,
	 * e.g. getIntExtra for the int form, or it gets its default value.
	 */
	public static void sendIntent(String actionName, String argName, int argValue, Context context) {
		Intent intent = new Intent(actionName);
		intent.putExtra(argName, argValue);
		context.sendBroadcast(intent);
	}
	
	public static void sendIntent(String actionName, String argName, float argValue, Context context) {
		Intent intent = new Intent(actionName);
		intent.putExtra(argName, argValue);
		context.sendBroadcast(intent);
	}
	
	public static void sendIntent(String actionName, String argName, boolean argValue, Context context) {
		Intent intent = new Intent(actionName);
		intent.putExtra(argName, argValue);
		context.sendBroadcast(intent);
	}
}
