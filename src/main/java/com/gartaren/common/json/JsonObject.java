/*
 * Base type for objects read from and written to JSON with Jackson. The three readers narrow to
 * fromJsonStream, which ignores unknown properties and maps the input onto the requested subclass.
 * Every failure is logged and printed, and the method returns null instead of throwing, so callers
 * must check for null and cast the result. Writing switches off Jackson's auto-detection, so only
 * explicitly annotated members such as @JsonProperty fields reach the output.
 */
package com.gartaren.common.json;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.gartaren.common.log.Logger2;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class JsonObject
{
	private static final Logger2 L = new Logger2(JsonObject.class);

	public static JsonObject fromJsonFile(File file, Class<? extends JsonObject> clazz)
	{
		L.d("fromJsonFile", file);
		JsonObject object;

		try
		{
			// A missing or unreadable file ends in the catch below and yields null.
			InputStream is = new FileInputStream(file);
			object = fromJsonStream(is, clazz);
		} catch (FileNotFoundException e)
		{
			L.e("create (File)", e.getMessage());
			e.printStackTrace();
			object = null;
		}

		return object;
	}

	public static JsonObject fromJsonStream(final InputStream inputStream,
			final Class<? extends JsonObject> clazz)
	{
		L.d("fromJsonStream");
		JsonObject object;

		try
		{
			// A fresh mapper is built on each call, so the configuration below applies only to
			// this read.
			ObjectMapper mapper = new ObjectMapper(); // can reuse, share
														// globally
			// to prevent "Unrecognized filed exception on Setting value on
			// object"
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			// For a polymorphic base such as AbstractBaseClass, the "type" property in the input
			// chooses the concrete subclass to build.
			object = mapper.readValue(inputStream, clazz);
		}
		// try to catch any case to prevent crashing
		catch (JsonParseException e)
		{
			L.e("fromJsonStream", e.getMessage());
			e.printStackTrace();
			object = null;
		} catch (JsonMappingException e)
		{
			L.e("fromJsonStream", e.getMessage());
			e.printStackTrace();
			object = null;
		} catch (IOException e)
		{
			L.e("fromJsonStream", e.getMessage());
			e.printStackTrace();
			object = null;
		}

		return object;
	}

	public static JsonObject fromJsonString(String jsonStr, Class<? extends JsonObject> clazz)
	{
		L.d("fromJsonString");
		JsonObject object;

		try
		{
			// The string is encoded as UTF-8 bytes so that the same stream path handles it.
			InputStream inputStream = new ByteArrayInputStream(jsonStr.getBytes("UTF-8"));
			object = fromJsonStream(inputStream, clazz);
		} catch (UnsupportedEncodingException e)
		{
			L.e("fromJsonString", e.getMessage());
			e.printStackTrace();
			object = null;
		}

		return object;
	}

	public static String toJson(Object object)
	{
		ObjectMapper mapper = new ObjectMapper();

		// With all five detections disabled, unannotated getters and fields are dropped. For
		// example, ConcreteClass(1,"x",5) writes only type, integer, string and specific.
		mapper.configure(MapperFeature.AUTO_DETECT_GETTERS, false);
		mapper.configure(MapperFeature.AUTO_DETECT_FIELDS, false);
		mapper.configure(MapperFeature.AUTO_DETECT_IS_GETTERS, false);
		mapper.configure(MapperFeature.AUTO_DETECT_SETTERS, false);
		mapper.configure(MapperFeature.AUTO_DETECT_CREATORS, false);

		String json;
		try
		{
			json = mapper.writeValueAsString(object);
		} catch (JsonProcessingException e)
		{
			L.e("toJson", e.getMessage());
			e.printStackTrace();
			json = null;
		}

		return json;
	}

	public String toJson()
	{
		// Convenience form that serialises this instance with the static settings above.
		return JsonObject.toJson(this);
	}

}
