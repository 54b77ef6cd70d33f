/*
 * Mutable int box whose Value holders can change and compare via equals(int).
 */
package com.gartaren.songscroll3.common;

public class Int {
	public int Value = -1;

	public Int(int value) {
		Value = value;
	}
	
	public boolean equals(int value) {
		return Value == value;
	}
}
