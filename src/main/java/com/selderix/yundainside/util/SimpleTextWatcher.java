package com.selderix.yundainside.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher whose three callbacks do nothing, so a subclass overrides only the ones it needs.
 */
public class SimpleTextWatcher implements TextWatcher {

    public SimpleTextWatcher() {
    }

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
