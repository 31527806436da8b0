package com.milavia.sdk.base.utils;

import android.view.ViewGroup;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows FunViewGroup pages over the current activity's content and closes them by group and view
 * id. Call on the UI thread.
 */
public class FunViewManager {
    private static final List<FunViewGroup<?>> VIEWS = new ArrayList<>();

    /**
     * The page goes on top of the others. Its own LayoutParams are kept; without any it fills the
     * content.
     */
    public static void showView(FunViewGroup<?> view) {
        ViewGroup content = FunSdk.getActivity().findViewById(android.R.id.content);
        content.addView(view);
        VIEWS.add(view);
    }

    /**
     * Closes every shown page with this group and view id; none shown is a no-op.
     */
    public static void closeView(String groupId, String viewId) {
        close(groupId, viewId);
    }

    public static void closeAllView(String groupId) {
        close(groupId, null);
    }

    /**
     * A page leaves the list before its closeCurrentView runs, so a second close does not reach it
     * again. Pages that were removed from their parent directly leave the list here too.
     */
    private static void close(String groupId, String viewId) {
        for (FunViewGroup<?> view : new ArrayList<>(VIEWS)) {
            if (view.getParent() == null) {
                VIEWS.remove(view);
            } else if (groupId.equals(view.getGroupId()) && (viewId == null || viewId.equals(view.getViewId()))) {
                VIEWS.remove(view);
                view.closeCurrentView();
            }
        }
    }
}
