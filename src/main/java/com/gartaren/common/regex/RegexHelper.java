/*
 * Finds all text spans that begin with one pattern and end at the nearest following occurrence of
 * another.
 */
package com.gartaren.common.regex;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexHelper {

    public static List<String> getAllMatchesBetween(String str, String startMatches, String endMatches)  {

        // Both delimiters are regex syntax, not literals, and group(0) keeps them inside each
        // returned match.
        Pattern p = Pattern.compile(startMatches + "(.*?)" + endMatches);
        Matcher m = p.matcher(str);

        List<String> results = new ArrayList<String>();

        while (m.find()) {
            // result for whole match
            String result = m.group(0);
            results.add(result);
        }

        return results;
    }



}
