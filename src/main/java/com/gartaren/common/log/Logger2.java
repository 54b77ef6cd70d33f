package com.gartaren.common.log;

import android.util.Log;

/**
 * Tries to replace android.util.Log class functionality, makes it easier to
 * use.
 * 
 * @deprecated Should use {@link Logger} class instead
 * 
 */
@Deprecated
public class Logger2 {
	private static int sLogLevel = Log.VERBOSE;
	private static boolean sShowThreadId = true;

	private String mPrefix;
	private final String mTag;

	/**
	 * Constructor with class argument. Is used to enable logging like
	 * MyClass.class.getSimpleName()
	 * 
	 * @param tag
	 *            (will be replaced with tag.getSimpleName())
	 */
	public Logger2(Class<?> tag) {
		mTag = tag.getSimpleName();
	}

	/**
	 * Constructor with string argument. Spaces in the tag are replaced with
	 * dashes.
	 * 
	 * @param tag
	 */
	public Logger2(String tag) {
		// Only literal spaces become dashes; a null tag throws NullPointerException.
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
     * Builds "[thread] [prefix] args..." with single spaces and trims the trailing space; null
     * arguments print as "null".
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
            sb.append(String.valueOf(msg)).append(" ");
        }
        return sb.toString().trim();
    }

	public void e(Object... msg) {
		// Logs only when the shared level is at or below ERROR; message text is built only after
		// this check passes.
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
		// The error branch is still filtered by the static level like any other call.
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
	 * Adjusts a prefix added to every message of this {@link Logger2}.
	 * 
	 * @param prefix
	 */
	public Logger2 setPrefix(String prefix) {
		mPrefix = prefix;
		// Returns this to allow chaining after construction.
		return this;
	}
}
