/*
 * Builds a full-size panel holding a toolbar and one orange text link near the bottom-left, with
 * sizes taken through a FunSizeAdapter for the 1332 by 750 frame. Clicks go to a single
 * OnToolbarListener. Each handler reads the listener field at click time, so setOnViewListener may
 * be called before or after construction.
 */
package com.obterex.sdk.account.view.login;

import static com.obterex.sdk.account.view.Constant.size.HEIGHT;
import static com.obterex.sdk.account.view.Constant.size.WIDTH;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.view.Constant.color;
import com.obterex.sdk.account.view.widget.OnToolbarListener;
import com.obterex.sdk.account.view.widget.ToolbarViewNew;

public class AuthLoginView extends RelativeLayout {

    private OnToolbarListener listener;

    /**
     * Field initializers run before the constructor body, so the adapter is ready when initView
     * uses it.
     */
    FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(WIDTH, HEIGHT);

    public AuthLoginView(Context context) {
        super(context);
        // With no config, the early return skips initView and the view stays an empty
        // RelativeLayout.
        if (ConfigManager.getInstance().getConfig() == null) {
            return;
        }
        initView();
    }

    private void initView() {
        RelativeLayout rlBody = new RelativeLayout(getContext());
        LayoutParams lpRlBody = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lpRlBody.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(rlBody, lpRlBody);

        ToolbarViewNew toolbarView = new ToolbarViewNew(getContext(), funSizeAdapter, false);
        toolbarView.setId(FunResUtil.generateViewId());
        // Closing is forwarded only when a listener is set; taps before setOnViewListener are
        // dropped.
        toolbarView.setOnClosedListener(v -> {
            if (listener != null) {
                listener.onToolbarClosed();
            }
        });
        rlBody.addView(toolbarView);

        TextView otherLoginView = new TextView(getContext());
        otherLoginView.setId(FunResUtil.generateViewId());
        LayoutParams otherLoginParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Anchored to the bottom edge and offset by adapted margins, so it sits above the bottom
        // and in from the left.
        otherLoginParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        otherLoginParams.bottomMargin = funSizeAdapter.realSize(242f);
        otherLoginParams.leftMargin = funSizeAdapter.realSize(240f);
        // COMPLEX_UNIT_PX makes the adapted value raw pixels, so the text size is not scaled a
        // second time by density.
        otherLoginView.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(30f));
        otherLoginView.setTextColor(Color.parseColor(color.COLOR_FORGET));
        otherLoginView.setText(FunResUtil.getString("fp_account_ui__other_login"));
        otherLoginView.getPaint().setAntiAlias(true);
        rlBody.addView(otherLoginView, otherLoginParams);
        otherLoginView.setOnClickListener(v -> {
            if (listener != null) {
                // Sends three empty strings, since this link carries no entered data.
                listener.onCallBackNext("", "", "");
            }
        });
    }

    public void setOnViewListener(OnToolbarListener listener) {
        this.listener = listener;
    }

}
