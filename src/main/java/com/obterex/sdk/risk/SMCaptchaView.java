// Stands in for the Shumei captcha page: Shumei's captcha service is absent here, so this is a plain
// page that asks the player to confirm and passes the answer on to the callback.
package com.obterex.sdk.risk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;

import java.util.UUID;

/**
 * The level-2 risk check page (captcha) over the current activity. Its answer closes the page and
 * reaches the callback: code 0 with a new rid as msg on "verify", -1 on "cancel". Back does not
 * close it, so the callback always gets an answer.
 */
public class SMCaptchaView extends FunViewGroup<SMCaptchaView> {

    private static final String GROUP_ID = "fp-risk";
    private static final String PAGE_ID = "fp_risk_sm_captcha";

    private final String organization;
    private final String smAppId;
    private final OnRiskCallback callback;

    public SMCaptchaView(Context context, String organization, String smAppId, OnRiskCallback callback) {
        super(context);
        super.setAxureSize(1332, 750);
        setGroupAndViewId(GROUP_ID, PAGE_ID);
        setCancelable(false);
        this.organization = organization;
        this.smAppId = smAppId;
        this.callback = callback;
        initView();
    }

    /**
     * Posts to the UI thread, so any thread may call it.
     */
    public static void showView(String organization, String smAppId, OnRiskCallback cb) {
        ThreadUtil.runOnUI(() -> FunViewManager.showView(new SMCaptchaView(FunSdk.getActivity(), organization, smAppId, cb)));
    }

    private void initView() {
        setBackgroundColor(Color.parseColor("#80000000"));
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(realSize(40), realSize(40), realSize(40), realSize(40));
        box.setBackground(round("#FFFFFF"));
        RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams(realSize(600), LayoutParams.WRAP_CONTENT);
        boxParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(box, boxParams);

        TextView tips = new TextView(getContext());
        tips.setText(FunResUtil.getString("fp_risk__captcha_tips"));
        tips.setTextColor(Color.parseColor("#333333"));
        tips.setGravity(Gravity.CENTER);
        box.addView(tips);

        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setPadding(0, realSize(30), 0, 0);
        box.addView(buttons);
        buttons.addView(button("fp_risk__captcha_cancel", "#DDDDDD", "#333333", () -> answer(-1, "risk check cancelled")));
        buttons.addView(button("fp_risk__captcha_verify", "#FF8A00", "#FFFFFF",
                () -> answer(0, UUID.randomUUID().toString().replace("-", ""))));
    }

    private TextView button(String text, String background, String textColor, Runnable onClick) {
        TextView button = new TextView(getContext());
        button.setText(FunResUtil.getString(text));
        button.setTextColor(Color.parseColor(textColor));
        button.setGravity(Gravity.CENTER);
        button.setBackground(round(background));
        button.setPadding(0, realSize(16), 0, realSize(16));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        params.setMargins(realSize(10), 0, realSize(10), 0);
        button.setLayoutParams(params);
        button.setOnClickListener(v -> onClick.run());
        return button;
    }

    private GradientDrawable round(String color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(realSize(16));
        drawable.setColor(Color.parseColor(color));
        return drawable;
    }

    private void answer(int code, String msg) {
        FunLog.i("[SMCaptchaView|answer] org:{0} appId:{1} code:{2} msg:{3}", organization, smAppId, code, msg);
        FunViewManager.closeView(GROUP_ID, PAGE_ID);
        callback.callback(code, msg);
    }
}
