/*
 * Reports whether the running app was built debuggable, read from its ApplicationInfo flags.
 */
package com.gartaren.common.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class APK {
	public static boolean isDebug(final Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
