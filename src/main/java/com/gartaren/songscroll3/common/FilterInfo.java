/*
 * Value object holding a song display style, a filter mode and a filter string, with equals and
 * hashCode over those three fields so two instances with the same settings compare as equal.
 */
package com.gartaren.songscroll3.common;

import com.gartaren.songscroll3.hmi.settings.SettingsActivity;

public class FilterInfo {
	final SettingsActivity.SongDisplayStyle displayStyle;
	final SettingsActivity.FilterMode filterMode;
	final String filter;
	
	public FilterInfo(SettingsActivity.SongDisplayStyle displayStyle, SettingsActivity.FilterMode filterMode, String filter) {
		this.displayStyle = displayStyle;
		this.filterMode = filterMode;
		this.filter = filter;
	}
	public SettingsActivity.SongDisplayStyle getDisplayStyle() {
		return displayStyle;
	}
	public SettingsActivity.FilterMode getFilterMode() {
		return filterMode;
	}
	public String getFilter() {
		return filter;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds each field in with the prime 31, using 0 for a null field, so objects that are
		// equal always hash alike.
		result = prime * result
				+ ((displayStyle == null) ? 0 : displayStyle.hashCode());
		result = prime * result + ((filter == null) ? 0 : filter.hashCode());
		result = prime * result
				+ ((filterMode == null) ? 0 : filterMode.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FilterInfo other = (FilterInfo) obj;
		// The two enum fields are compared by identity, which holds for enum constants.
		if (displayStyle != other.displayStyle)
			return false;
		// A null filter equals only another null filter.
		if (filter == null) {
			if (other.filter != null)
				return false;
		} else if (!filter.equals(other.filter))
			return false;
		if (filterMode != other.filterMode)
			return false;
		return true;
	}
}
