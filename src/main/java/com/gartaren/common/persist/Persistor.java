package com.gartaren.common.persist;

import android.content.Context;

/**
 * Keeps the context that the owning activity or service persists its state through.
 */
public class Persistor {

    private final Context context;

    /**
     * The context is held for as long as this object lives.
     */
    public Persistor(Context context) {
        this.context = context;
    }
}
