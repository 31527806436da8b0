/*
 * Builds a vertical white panel in a fixed order: toolbar, role avatar, role nickname, a tips line
 * naming the account, and the confirm button at the bottom. Every value is read once from the
 * FPUser given to the constructor, so later changes to that object are not shown. Close and
 * confirm taps go to the one listener set by setOnViewListener, and they do nothing while it is
 * null.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.account.view.widget.OnToolbarListener;
import com.obterex.sdk.account.view.widget.ToolbarView;
import com.obterex.sdk.img_loader.ImgLoader;

/**
 * Asks to bind the current game role to the signed-in account: the role's avatar and nickname,
 * the account's name, and a confirm button.
 */
public class BindRoleView extends LinearLayout {

    private final FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT);
    /**
     * Null until setOnViewListener is called; each callback checks it, so taps before then are
     * ignored.
     */
    private OnViewListener listener;

    public BindRoleView(Context context, FPUser fpUser) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(Color.parseColor(Constant.color.COLOR_WHITE));

        ToolbarView toolbarView = new ToolbarView(context, FunResUtil.getString("fp_account_uc__bind_role"), funSizeAdapter, false);
        toolbarView.setOnClosedListener(v -> {
            if (listener != null) {
                listener.onToolbarClosed();
            }
        });
        addView(toolbarView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // These defaults hold when the user or its role is null: an empty nickname and the bundled
        // bind-role icon. A role avatar replaces the icon only when it is non-empty, so an avatar
        // of "" still shows the icon.
        String nickName = "";
        String avatar = Constant.image.IMG_BIND_ROLE_ICON;
        if (fpUser != null && fpUser.fpRole != null) {
            nickName = fpUser.fpRole.nickName != null ? fpUser.fpRole.nickName : "";
            if (!TextUtils.isEmpty(fpUser.fpRole.avatar)) {
                avatar = fpUser.fpRole.avatar;
            }
        }
        ImageView icon = new ImageView(context);
        ImgLoader.load(avatar).into(icon);
        // The icon is a 120 by 120 square in the adapter's units, 40 below the toolbar.
        LayoutParams iconParams = new LayoutParams(funSizeAdapter.realSize(120), funSizeAdapter.realSize(120));
        iconParams.topMargin = funSizeAdapter.realSize(40);
        addView(icon, iconParams);

        TextView role = text(nickName, Constant.color.COLOR_TEXT_CODE_TITLE, 32);
        addView(role, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // A null user or null display name gives an empty account, so the format string gets ""
        // rather than null.
        String account = fpUser != null && fpUser.userDisplayName != null ? fpUser.userDisplayName : "";
        TextView tips = text(String.format(FunResUtil.getString("fp_account_uc__bind_role_tips"), account), Constant.color.COLOR_MORE_GREY, 26);
        // Height 0 with weight 1 gives the tips all the leftover height, which pushes the confirm
        // button to the bottom of the panel.
        LayoutParams tipsParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        tipsParams.setMargins(funSizeAdapter.realSize(40), funSizeAdapter.realSize(20), funSizeAdapter.realSize(40), 0);
        addView(tips, tipsParams);

        ButtonView confirm = new ButtonView(context, FunResUtil.getString("fp_account_ui__confirm"), funSizeAdapter);
        confirm.setTextColor(Color.parseColor(Constant.color.COLOR_WHITE));
        confirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(32));
        confirm.setOnButtonClickListener(v -> {
            if (listener != null) {
                listener.onConfirm();
            }
        });
        LayoutParams confirmParams = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80));
        confirmParams.setMargins(funSizeAdapter.realSize(40), 0, funSizeAdapter.realSize(40), funSizeAdapter.realSize(40));
        addView(confirm, confirmParams);
    }

    /**
     * Makes centred text whose size is given in the adapter's units and set as pixels. The color
     * is a string for Color.parseColor, which throws IllegalArgumentException on one it cannot
     * parse.
     */
    private TextView text(String value, String color, int size) {
        TextView textView = new TextView(getContext());
        textView.setText(value);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor(color));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(size));
        return textView;
    }

    public void setOnViewListener(OnViewListener listener) {
        this.listener = listener;
    }

    /**
     * Besides onConfirm, a listener gets onToolbarClosed from OnToolbarListener when the toolbar's
     * close is tapped.
     */
    public interface OnViewListener extends OnToolbarListener {
        void onConfirm();
    }
}
