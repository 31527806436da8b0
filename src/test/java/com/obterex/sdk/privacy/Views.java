package com.obterex.sdk.privacy;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;

/**
 * Finds the shown views of a screen by type or text, as a user sees them.
 */
public final class Views {

    public static View content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * The shown views of the type under root, root included.
     */
    public static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (root.isShown() && type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * The shown TextView with exactly this text, or null.
     */
    public static TextView text(View root, String text) {
        for (TextView view : all(root, TextView.class)) {
            if (text.equals(view.getText().toString())) {
                return view;
            }
        }
        return null;
    }

    public static void click(View root, String text) {
        TextView view = text(root, text);
        assertNotNull(text, view);
        view.performClick();
    }
}
