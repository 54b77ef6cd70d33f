/*
 * Wraps a request that carries a body, parsing that body once into URL-encoded name/value pairs
 * that callers then read by name through getValue.
 */
package com.gartaren.common.net.server;

import com.gartaren.common.log.Logger;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class HttpPostRequest {
	private static final Logger L = new Logger(HttpPostRequest.class);
	private final HttpEntityEnclosingRequest mHttpEntityEnclosingRequest;
	private final Map<String,String> mValues;
	
	
	/**
	 * Copies the pairs into an unmodifiable map; when a name occurs more than once, the last value
	 * wins.
	 */
	private HttpPostRequest(HttpEntityEnclosingRequest httpEntityEnclosingRequest,
			List<NameValuePair> nvps) {
		super();
		mHttpEntityEnclosingRequest = httpEntityEnclosingRequest;
		Map<String,String> map = new HashMap<String,String>();
		for (NameValuePair nvp : nvps) {
			map.put(nvp.getName(), nvp.getValue());
		}
		mValues = Collections.unmodifiableMap(map);
	}
	
	/**
	 * Returns null when the request type carries no entity, or when reading the body throws an
	 * IOException, so callers must check for null.
	 */
	public static HttpPostRequest create(HttpRequest httpRequest) {
		try {
			if (httpRequest instanceof HttpEntityEnclosingRequest) {
				HttpEntityEnclosingRequest httpEntityEnclosingRequest = (HttpEntityEnclosingRequest) httpRequest;
				HttpEntity httpEntity = httpEntityEnclosingRequest.getEntity();
				List<NameValuePair> nvps = URLEncodedUtils.parse(httpEntity);
				return new HttpPostRequest(httpEntityEnclosingRequest, nvps);
			} else {
				L.e("create request is not a HttpEntityEnclosingRequest");
			}
		} catch (IOException e) {
			L.e("create", e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null for a name that was not in the body.
	 */
	public String getValue(String name) {
		return mValues.get(name);
	}
	
	
}
