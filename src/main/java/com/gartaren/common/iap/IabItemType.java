/*
 * Names the two billing item types with their lowercase codes, and maps a code string back to a
 * type.
 */
package com.gartaren.common.iap;

import java.util.Locale;

public enum IabItemType {
    INAPP("inapp"),
    SUBS("subs");

    private final String code;

    IabItemType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Case-insensitive substring match with INAPP tested first; a string containing neither gives
     * null.
     */
    public static IabItemType fromCode(String code) {
        code = code.toLowerCase(Locale.US);
        IabItemType itemType = null;
        if (code.contains("inapp")) {
            itemType = IabItemType.INAPP;
        } else if (code.contains("subs")) {
            itemType = IabItemType.SUBS;
        }
        return itemType;
    }
}
