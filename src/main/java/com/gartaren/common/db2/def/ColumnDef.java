/*
 * Describes one column of a generated SQL table by its name, value type and constraint, checks the
 * name when built, and renders the column as a fragment of a CREATE TABLE statement. Equality and
 * hashing use only the title and data type, so two columns differing only in their constraint
 * count as equal.
 */
package com.gartaren.common.db2.def;

public class ColumnDef
{
	private final String title;
	private final DataType dataType;
	private final ColumnType columnType;
	
	public ColumnDef(String title, DataType dataType, ColumnType columnType)
	{
		// A space would split the generated "title type constraint" fragment; this check throws an
		// AssertionError even when Java assertions are disabled.
		if(title.contains(" ")) throw new AssertionError();
		this.title = title;
		this.dataType = dataType;
		this.columnType = columnType;

		// Only a primary key is tied to a fixed name; other column types accept any title without
		// spaces.
		if(columnType==ColumnType.PRIMARY_KEY)
		{
			if(!title.equals("_id")) throw new AssertionError("primary key MUST have title '_id'");
		}
	}
	
	public String getTitle() {return title;}
	public DataType getType() {return dataType;}
	

	/**
	 * The column type is left out of the hash, matching equals.
	 */
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		result = prime * result + ((dataType == null) ? 0 : dataType.hashCode());
		return result;
	}

	public boolean equals(Object obj)
	{
		if(this == obj)
			return true;
		if(obj == null)
			return false;
		if(getClass() != obj.getClass())
			return false;
		ColumnDef other = (ColumnDef) obj;
		if(title == null)
		{
			if(other.title != null)
				return false;
		} else if(!title.equals(other.title))
			return false;
		// Enum constants are singletons, so comparing references is enough.
		if(dataType != other.dataType)
			return false;
		return true;
	}




	/**
	 * For example ("age", INT, NOT_NULLABLE) gives "age INTEGER NOT NULL"; with NULLABLE the
	 * constraint is empty and trim removes the trailing spaces, giving "age INTEGER".
	 */
	public String toCreationSql()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(title).append(" ");
		sb.append(dataType.toSql()).append(" ");
		sb.append(columnType.toSql()).append(" ");

		return sb.toString().trim();
	}	

	
	public enum ColumnType
	{
		PRIMARY_KEY,
		UNIQUE,
		NOT_NULLABLE,
		NULLABLE;
		
		
		public String toSql()
		{
			String s;
			switch(this)
			{
				case PRIMARY_KEY:
					s = "PRIMARY KEY";
					break;
					
				case UNIQUE:
					s = "UNIQUE";
					break;
					
				case NOT_NULLABLE:
					s = "NOT NULL";
					break;
					
				case NULLABLE:
					// An empty string adds no constraint; toCreationSql trims the spaces left
					// around it.
					s = "";
					break;
					
				default:
					throw new AssertionError();	
			}

			
			return s;
		}
	}
	
	public enum DataType
	{
		STRING,
		INT,
		FLOAT,
		BOOLEAN;
		
		public String toSql()
		{
			String s;
			switch(this)
			{
				case STRING:
					s = "TEXT";
					break;
					
				case INT:
					s = "INTEGER";
					break;
					
				case FLOAT:
					s = "REAL";
					break;
					
				case BOOLEAN:
					// BOOLEAN uses the same SQL type as INT.
					s = "INTEGER";
					break;
					
				default:
					throw new AssertionError();
			}
			return s;
		}
	}
}
