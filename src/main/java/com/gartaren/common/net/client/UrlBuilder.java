/*
 * Assembles a URL string either from scheme, host, port and path parts or from a preset whole URL,
 * then appends URL-encoded query pairs. Setting any part clears the preset, and query pairs apply
 * in both modes until they are removed or reset.
 */
package com.gartaren.common.net.client;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UrlBuilder {

    private String mScheme = "http";
    private String mHost;
    /**
     * Port 80 is the default and is left out of the output whatever the scheme.
     */
    private int mPort = 80;
    private String mPath;
    /**
     * A HashMap, so pairs come out in no fixed order, and adding a name twice keeps only the last
     * value.
     */
    private Map<String, String> mQuery = new HashMap<String, String>();
    private String mUrl;

    public UrlBuilder setScheme(String scheme) {
        mScheme = scheme;
        mUrl = null;
        return this;
    }

    public UrlBuilder setHost(String host) {
        mHost = host;
        mUrl = null;
        return this;
    }

    public UrlBuilder setPort(int port) {
        mPort = port;
        mUrl = null;
        return this;
    }

    public UrlBuilder setPath(String path) {
        mPath = path;
        mUrl = null;
        return this;
    }

    public UrlBuilder addQuery(String name, String value) {
        mQuery.put(name, value);
        return this;
    }

    public UrlBuilder removeQuery(String name) {
        mQuery.remove(name);
        return this;
    }

    /**
     * The preset overrides all parts until a part setter clears it.
     */
    public UrlBuilder setUrl(String url) {
        mUrl = url;
        return this;
    }

    public String buildUrl() {
        StringBuilder buffer = new StringBuilder();
        if (mUrl != null) {
            buffer.append(mUrl);
        } else {
            buffer.append(mScheme).append("://");
            buffer.append(mHost);
            if (mPort != 80) {
                buffer.append(":").append(mPort);
            }
            buffer.append("/");
            if (mPath != null) {
                buffer.append(mPath);
            }
        }
        if (!mQuery.isEmpty()) {
            // A preset URL that already has a query gets the pairs after an "&".
            buffer.append(buffer.indexOf("?") < 0 ? "?" : "&");
            for (Map.Entry<String, String> entry : mQuery.entrySet()) {
                buffer.append(urlEncodeUTF8(entry.getKey())).append("=").append(urlEncodeUTF8(entry.getValue()))
                        .append("&");
            }
        }
        // Strips the trailing separator; for example, the pair q = "a b" gives ...?q=a+b&, which
        // becomes ...?q=a+b.
        return buffer.toString().replaceAll("&$", "");
    }

    private static String urlEncodeUTF8(String s) {
        String result = "";
        try {
            // Every Java platform must support UTF-8, so the catch is not expected to run.
            result = URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    public UrlBuilder resetQuery() {
        mQuery.clear();
        return this;
    }

}
