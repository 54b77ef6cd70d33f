package com.gartaren.songscroll3.google.inapppurchase;

import com.gartaren.common.iap.IabManager;

import java.util.Locale;

/**
 * The products sold in the app; the sku of each is its name in lower case.
 */
public enum SongScrollProduct implements IabManager.IabProduct {
    AdvancedId3,
    AlbumArt;

    @Override
    public String id() {
        // Locale.US keeps lower-casing the same on every device locale; AlbumArt gives "albumart".
        return name().toLowerCase(Locale.US);
    }
}
