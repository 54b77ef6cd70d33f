package com.gartaren.common.log;

import android.util.Log;

/**
 * Tries to replace android.util.Log class functionality, makes it easier to
 * use.
 */
public class Logger {
	/**
	 * Shared by every Logger instance; changing it affects all tags at once. Lower values let more
	 * messages through, since each method logs only when this is at or below its own level.
	 */
	private static int sLogLevel = Log.VERBOSE;
	private static boolean sShowThreadId = true;

	/**
	 * Null by default, in which case no prefix bracket is written.
	 */
	private String mPrefix;
	private final String mTag;

	/**
	 * Constructor with class argument. Is used to enable logging like
	 * MyClass.class.getSimpleName()
	 * 
	 * @param tag
	 *            (will be replaced with tag.getSimpleName())
	 */
	public Logger(Class<?> tag) {
		mTag = tag.getSimpleName();
	}

	/**
	 * Constructor with string argument. Spaces in the tag are replaced with
	 * dashes.
	 * 
	 * @param tag
	 */
	public Logger(String tag) {
		// Only literal spaces are replaced; a null tag throws NullPointerException here.
		mTag = tag.replaceAll(" ", "-");
	}

	/**
	 * Returns the current log level
	 * 
	 * @return log level
	 */
	public static int getLogLevel() {
		return sLogLevel;
	}

	/**
	 * Sets the lowest level at which messages will be written to the Log
	 * system.
	 * 
	 * @param logLevel
	 *            - logging level
	 */
	public static void setLogLevel(int logLevel) {
		sLogLevel = logLevel;
	}

	/**
	 * Whether to prefix every message with the current thread id
	 * 
	 * @param show
	 */
	public static void showThreadId(boolean show) {
		sShowThreadId = show;
	}

	public String getTag() {
		return mTag;
	}

    /**
     * Order is fixed: thread id, then prefix, then each argument joined by single spaces; trailing
     * space is trimmed. Example: thread 12, prefix "net", args ("a", null) gives "[12] [net] a
     * null".
     */
    private static String buildMsg(String prefix, Object... msgs) {
        StringBuilder sb = new StringBuilder();
        if (sShowThreadId) {
            sb.append("[").append(Thread.currentThread().getId()).append("] ");
        }
        if (prefix != null) {
            sb.append("[").append(prefix).append("] ");
        }
        for (Object msg : msgs) {
            // String.valueOf turns a null argument into the text "null" rather than throwing.
            sb.append(String.valueOf(msg)).append(" ");
        }
        return sb.toString().trim();
    }

	public void e(Object... msg) {
		// Level check happens before buildMsg, so filtered messages cost no string building.
		if (sLogLevel <= Log.ERROR)
			Log.e(mTag, buildMsg(mPrefix, msg));
	}

	public void w(Object... msg) {
		if (sLogLevel <= Log.WARN)
			Log.w(mTag, buildMsg(mPrefix, msg));
	}

	public void i(Object... msg) {
		if (sLogLevel <= Log.INFO)
			Log.i(mTag, buildMsg(mPrefix, msg));
	}

	public void d(Object...msg) {
		if (sLogLevel <= Log.DEBUG)
			Log.d(mTag, buildMsg(mPrefix, msg));
	}

	public void v(Object...msg) {
		if (sLogLevel <= Log.VERBOSE)
			Log.v(mTag, buildMsg(mPrefix, msg));
	}

	/**
	 * Verbose if OK, error otherwise
	 * 
	 * @param ok
	 * @param msg
	 */
	public void ve(boolean ok, Object...msg) {
		// Both branches still pass through the level check of the chosen method, so an error may
		// be dropped if the level is set above ERROR.
		if (ok)
			v(msg);
		else
			e(msg);
	}

	/**
	 * Debug if OK, error otherwise
	 * 
	 * @param ok
	 * @param msg
	 */
	public void de(boolean ok, Object...msg) {
		if (ok)
			d(msg);
		else
			e(msg);
	}

	/**
	 * Info if OK, error otherwise
	 * 
	 * @param msg
	 */
	public void ie(boolean ok, Object...msg) {
		if (ok)
			i(msg);
		else
			e(msg);
	}

	/**
	 * Adjusts a prefix added to every message of this {@link Logger}.
	 * 
	 * @param prefix
	 */
	public Logger setPrefix(String prefix) {
		mPrefix = prefix;
		// Returns this so the prefix can be set in a chain right after construction.
		return this;
	}
}
