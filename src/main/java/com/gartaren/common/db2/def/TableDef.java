/*
 * Collects a table's columns by title, always starting with an "_id" text primary key and a
 * "_modified" integer not-null column, and renders them as a CREATE TABLE statement or a SELECT of
 * every column. Columns sit in a HashMap, so their order in the SQL follows hash order, not the
 * order they were added. The table name comes from setTitle; if it was never called, "null" is
 * written as the name.
 */
package com.gartaren.common.db2.def;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class TableDef
{
	private String title;
	private final Map<String, ColumnDef> columns = new HashMap<String, ColumnDef>();


	public TableDef()
	{
		ColumnDef id = new ColumnDef("_id", ColumnDef.DataType.STRING, ColumnDef.ColumnType.PRIMARY_KEY);
		addColumn(id);

		ColumnDef modified = new ColumnDef("_modified", ColumnDef.DataType.INT, ColumnDef.ColumnType.NOT_NULLABLE);
		addColumn(modified);
	}
	
	
	
	

	public TableDef setTitle(String title)
	{
		this.title = title;
		return this;
	}


	public TableDef addColumn(String title, ColumnDef.DataType type, ColumnDef.ColumnType columnType)
	{
		return addColumn(new ColumnDef(title, type, columnType));
	}

	public TableDef addColumns(Collection<ColumnDef> columns)
	{
		for(ColumnDef column : columns)
		{
			addColumn(column);
		}
		return this;
	}

	public TableDef addColumn(ColumnDef column)
	{
		// Titles must be unique; a second column with an existing title, including "_id" or
		// "_modified", throws AssertionError.
		if(columns.put(column.getTitle(), column)!=null) throw new AssertionError();
		return this;
	}

	public String toSql()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("create table ");
		sb.append(title);
		sb.append(" (");
		
		for(ColumnDef column : columns.values())
		{
			sb.append(column.toCreationSql()).append(", ");
		}

		sb.append(")");
		// Removes the separator after the last column, e.g. "create table t (_id TEXT PRIMARY KEY,
		// )" becomes "create table t (_id TEXT PRIMARY KEY)".
		return sb.toString().replaceAll(", \\)", "\\)");
	}

	public String getTitle()
	{
		return title;
	}


	public String getRawSelect()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("select ");

		for(ColumnDef column : columns.values())
		{
			sb.append(column.getTitle()).append(", ");
		}
		sb.append("from ").append(getTitle());
		// Removes the comma after the last column, e.g. "select _id, _modified, from t" becomes
		// "select _id, _modified from t".
		return sb.toString().replace(", from ", " from ");
	}
}
