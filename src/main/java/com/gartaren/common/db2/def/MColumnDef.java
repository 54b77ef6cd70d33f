/*
 * Subclass that passes all arguments to ColumnDef and adds nothing, so the same checks apply;
 * because equals compares getClass, it never equals a plain ColumnDef.
 */
package com.gartaren.common.db2.def;

public class MColumnDef extends ColumnDef
{
	public MColumnDef(String title, DataType dataType, ColumnType columnType)
	{
		super(title, dataType, columnType);
	}
}
