/*
 * Immutable dialog option holding an int icon, a label and an optional tag, which stays null when
 * the two-argument constructor is used. Equality and hash use only icon and text, so options
 * differing only in tag count as equal.
 */
package com.gartaren.common.hmi.userrequest;

/**
 * Option of the user request dialog.
 */
public class UserRequestOption {

	private final int icon;
	private final String text;
	private final Object tag;

	public UserRequestOption(int icon, String text) {
		super();
		this.icon = icon;
		this.text = text;
		this.tag = null;
	}

	public UserRequestOption(int icon, String text, Object tag) {
		super();
		this.icon = icon;
		this.text = text;
		this.tag = tag;
	}

	public int getIcon() {
		return icon;
	}

	public String getText() {
		return text;
	}

	public Object getTag() {
		return tag;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + icon;
		// Null text hashes as 0; for example icon 5 and null text give 31*1+5 = 36, then 31*36+0 =
		// 1116.
		result = prime * result + ((text == null) ? 0 : text.hashCode());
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
		UserRequestOption other = (UserRequestOption) obj;
		if (icon != other.icon)
			return false;
		if (text == null) {
			if (other.text != null)
				return false;
		} else if (!text.equals(other.text))
			return false;
		return true;
	}

}
