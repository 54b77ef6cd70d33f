/*
 * Reports the system's currently available memory, as read by ActivityManager, in whole megabytes.
 */
package com.gartaren.common.app;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;

public class Memory {
	public static long getAvailableMemoryMB(Context context) {
		MemoryInfo mi = new MemoryInfo();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		// Integer division by 1024*1024 truncates, e.g. 1,610,612,736 bytes gives 1536.
		return mi.availMem / 1048576L;
	}
}
