/*
 * Base for database rows carrying a string id; subclasses supply the column values that MTable
 * writes.
 */
package com.gartaren.common.db;

import android.content.ContentValues;

public abstract class MRow {
	private final String id;

	public MRow(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	abstract public ContentValues getContentValues();
}
