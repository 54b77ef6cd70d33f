/*
 * The sample's one concrete subtype, which always sets type to "TestA".
 */
package com.gartaren.common.json.sample;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ConcreteClass extends AbstractBaseClass
{

	@JsonProperty("specific")
	private final int specific;

	/**
	 * Defaults are integer 0, string null and specific 777.
	 */
	public ConcreteClass()
	{
		super(0, null, "TestA");
		this.specific = 777;
	}
	
	public ConcreteClass(int integer, String string, int specific)
	{
		super(integer, string, "TestA");
		this.specific = specific;
	}
	
	@Override
	public String toString()
	{
		return "ConcreteClass [specific=" + specific + "] " + super.toString();
	}
	
}
