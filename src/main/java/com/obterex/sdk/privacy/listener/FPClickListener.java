package com.obterex.sdk.privacy.listener;

import android.view.View;

/**
 * A click on a button of a privacy view; view is the privacy view, v the button.
 */
public interface FPClickListener<T> {
    void onClick(T view, View v);
}
