/*
 * Turns one raw lyrics line into display text plus an optional time offset, with -1 meaning
 * untimed. The constructor tidies the text and reads a leading "[digits]" prefix. getRawLine
 * writes that prefix back, so its output parses to the same line again. hasTiming tells empty
 * lines apart from timed and untimed ones.
 */
package com.gartaren.songscroll3.hmi.lyrics;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LyricLine {
	public enum TimingState {
		timing, notiming, notapplicable
	};

	private int mTimeOffset = -1;
	private String mDisplayLine;

	public LyricLine(String rawLine) {

		String fixedLine = rawLine;

		fixedLine = fixedLine.trim();

		// Commas are stripped before periods, so "hi.," ends as "hi" but "hi,." keeps its comma.
		while (fixedLine.matches(".*,$"))
			fixedLine = fixedLine.replaceAll(",$", "");

		while (fixedLine.matches(".*\\.$"))
			fixedLine = fixedLine.replaceAll("\\.$", "");

		while (fixedLine.contains("  "))
			fixedLine = fixedLine.replaceAll("  ", " ");

		// One to nine digits always fit an int; "[]text" or a longer digit run is kept as text.
		Pattern pattern = Pattern.compile("^\\[(\\d{1,9})\\](.*?)$");
		Matcher matcher = pattern.matcher(fixedLine);

		if (matcher.matches()) {
			mTimeOffset = Integer.parseInt(matcher.group(1));
			mDisplayLine = matcher.group(2).trim();
		} else {
			mDisplayLine = fixedLine.trim();
		}
	}

	@Override
	public String toString() {
		return mDisplayLine;
	}

	public int getTimeOffset() {
		return mTimeOffset;
	}

	public void setTimeOffset(int playTimeOffset) {
		// Empty lines never take a timing.
		if (!mDisplayLine.isEmpty()) {
			mTimeOffset = playTimeOffset;
		}
	}

	public String getRawLine() {
		return mTimeOffset > -1 ? "[" + mTimeOffset + "] " + mDisplayLine
				: mDisplayLine;
	}

	public boolean clearTiming() {
		boolean changed = mTimeOffset != -1;
		mTimeOffset = -1;
		return changed;
	}

	public TimingState hasTiming() {
		return mDisplayLine.isEmpty() ? TimingState.notapplicable
				: mTimeOffset != -1 ? TimingState.timing : TimingState.notiming;
	}
};
