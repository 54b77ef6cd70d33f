/*
 * Renders a parsed org.json tree as indented text, one line per entry: object keys are prefixed
 * with "@" and array indices with "#". Depth is shown by repeating " -" once per level. The public
 * method starts at level 0, and the two private overloads call each other, each adding one level
 * on the way down. For example, {"a":{"b":1}} gives "@a\n -@b: 1\n".
 */
package com.gartaren.common.json;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper
{

	public static String toDeepTreeString(JSONObject jobj)
	{
		StringBuilder sb = new StringBuilder();
		toDeepTreeString(jobj, sb, 0);
		return sb.toString();
	}

	private static void toDeepTreeString(JSONObject jobj, StringBuilder sb, int level)
	{
		// Built once per call, so every entry at this depth shares the same indentation.
		String prefix = "";
		for (int i = 0; i < level; i++)
			prefix += " -";

		@SuppressWarnings("unchecked")
		Iterator<String> iter = jobj.keys();
		String key;
		Object value;
		while (iter.hasNext())
		{

			key = iter.next();
			// If a key cannot be read, the entry is skipped silently and the output simply lacks
			// that line.
			try
			{
				value = jobj.get(key);
				// Containers get a header line with no value, followed by their children one level
				// deeper. Scalars, including JSONObject.NULL, print as "key: value".
				if (value instanceof JSONArray)
				{
					sb.append(prefix).append("@").append(key).append("\n");
					toDeepTreeString((JSONArray) value, sb, level + 1);
				} else if (value instanceof JSONObject)
				{
					sb.append(prefix).append("@").append(key).append("\n");
					toDeepTreeString((JSONObject) value, sb, level + 1);
				} else
				{
					sb.append(prefix).append("@").append(key).append(": ").append(value).append("\n");
				}

			} catch (JSONException e)
			{
				// Ignore
			}
		}
	}

	private static void toDeepTreeString(JSONArray jarr, StringBuilder sb, int level)
	{
		String prefix = "";
		int i = 0;
		for (i = 0; i < level; i++)
			prefix += " -";

		Object value;
		// Reuses i from the prefix loop, so the index must be reset here before it is used as the
		// array position.
		for (i = 0; i < jarr.length(); i++)
		{

			try
			{
				value = jarr.get(i);
				if (value instanceof JSONArray)
				{
					sb.append(prefix).append("#").append(i).append("\n");
					toDeepTreeString((JSONArray) value, sb, level + 1);
				} else if (value instanceof JSONObject)
				{
					sb.append(prefix).append("#").append(i).append("\n");
					toDeepTreeString((JSONObject) value, sb, level + 1);
				} else
				{
					sb.append(prefix).append("#").append(i).append(": ").append(value).append("\n");
				}

			} catch (JSONException e)
			{
				// Ignore
			}
		}

	}

}
