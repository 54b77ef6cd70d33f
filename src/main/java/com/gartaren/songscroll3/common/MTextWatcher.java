package com.gartaren.songscroll3.common;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher with empty methods, so that a caller overrides only what it needs.
 */
public class MTextWatcher implements TextWatcher {

    /**
     * Each default does nothing, so a subclass need not call super.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
