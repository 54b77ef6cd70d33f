/*
 * Polymorphic base for Jackson. The existing "type" field is written as-is and read back to pick
 * the subclass. The only registered name is "TestA", which maps to ConcreteClass.
 */
package com.gartaren.common.json.sample;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.gartaren.common.json.JsonObject;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
@JsonSubTypes({ @JsonSubTypes.Type(value = ConcreteClass.class, name = "TestA") })
public abstract class AbstractBaseClass extends JsonObject
{
	@JsonProperty("type")
	private final String type;

	@JsonProperty("integer")
	private final int integer;

	@JsonProperty("string")
	private final String string;

	// Subclasses pass their registered name as type, or the JSON they produce cannot be read back.
	protected AbstractBaseClass(int integer, String string, String type)
	{
		this.integer = integer;
		this.string = string;
		this.type = type;
	}

	@Override
	public String toString()
	{
		return "AbstractBaseClass [integer=" + integer + ", string=" + string + "]";
	}

}
