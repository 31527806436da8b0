package com.obterex.sdk.account.view.user_center;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.bean.FPConfig;
import com.obterex.sdk.account.bean.FPGame;
import com.obterex.sdk.account.bean.FPGameRole;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.social.SocialFactory;
import com.obterex.sdk.account.view.Constant;

import java.util.List;

/**
 * Legacy user center body. The start side holds the account: its name and id, switch, the email
 * and phone rows, one row per supported social way, privacy and delete. The end side lists the
 * account's games and, once a game is tapped, its roles. Every action goes to the listener; the
 * game list is asked for as soon as a listener is set.
 */
public class UserCenterView extends LinearLayout {

    private final FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT);
    private final FPUser fpUser;
    private final LinearLayout listLayout;
    private UserCenterListener listener;

    public UserCenterView(Context context, FPUser fpUser, long fpid) {
        super(context);
        this.fpUser = fpUser;
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.parseColor(Constant.color.COLOR_GREY));

        LinearLayout accountLayout = new LinearLayout(context);
        accountLayout.setOrientation(VERTICAL);
        accountLayout.setBackgroundColor(Color.parseColor(Constant.color.COLOR_WHITE));
        addView(accountLayout, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        TextView back = row(accountLayout, FunResUtil.getString("fp_account_uc__user_center"), Constant.color.COLOR_TITLE);
        back.setOnClickListener(v -> {
            if (listener != null) {
                listener.onBackPress();
            }
        });
        String name = fpUser.userDisplayName != null ? fpUser.userDisplayName : "";
        row(accountLayout, name + "  ID " + (fpid > 0 ? fpid : fpUser.fpUid), Constant.color.COLOR_TEXT_CODE_TITLE);
        row(accountLayout, FunResUtil.getString("fp_account_ui__switch_account"), Constant.color.COLOR_ORANGE).setOnClickListener(v -> {
            if (listener != null) {
                listener.onSwitchAccount();
            }
        });
        bindRow(accountLayout, ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL).setOnClickListener(v -> {
            if (listener != null) {
                listener.openEmail();
            }
        });
        bindRow(accountLayout, ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE).setOnClickListener(v -> {
            if (listener != null) {
                listener.openPhone();
            }
        });
        FPConfig config = ConfigManager.getInstance().getConfig();
        if (config != null && config.bindSupportTypeList != null) {
            for (ConstantInternal.LoginType type : config.bindSupportTypeList) {
                if (SocialFactory.support(type)) {
                    bindRow(accountLayout, type).setOnClickListener(v -> {
                        if (listener != null) {
                            listener.onClickSocialLogin(type);
                        }
                    });
                }
            }
        }
        row(accountLayout, FunResUtil.getString("fp_account_uc__account_privacy"), Constant.color.COLOR_TEXT_CODE_TITLE).setOnClickListener(v -> {
            if (listener != null) {
                listener.openPolicy();
            }
        });
        row(accountLayout, FunResUtil.getString("fp_account_uc__account_delete"), Constant.color.COLOR_TEXT_CODE_TITLE).setOnClickListener(v -> {
            if (listener != null) {
                listener.deleteAccount();
            }
        });

        ScrollView scrollView = new ScrollView(context);
        LayoutParams scrollParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        scrollParams.setMarginStart(funSizeAdapter.realSize(10));
        addView(scrollView, scrollParams);
        listLayout = new LinearLayout(context);
        listLayout.setOrientation(VERTICAL);
        scrollView.addView(listLayout);
    }

    /** A row with the way's title and its bound name, or "not bound". */
    private TextView bindRow(LinearLayout parent, ConstantInternal.LoginType type) {
        FPUser.BindInfo info = fpUser.getBindInfo(type);
        String state = info != null ? info.displayName : FunResUtil.getString("fp_account_uc__unbound");
        return row(parent, type.title + "  " + state, Constant.color.COLOR_TEXT_CODE_TITLE);
    }

    private TextView row(LinearLayout parent, String text, String color) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(Color.parseColor(color));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(28));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setBackgroundColor(Color.parseColor(Constant.color.COLOR_WHITE));
        textView.setPadding(funSizeAdapter.realSize(36), 0, funSizeAdapter.realSize(36), 0);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80));
        params.bottomMargin = funSizeAdapter.realSize(1);
        parent.addView(textView, params);
        return textView;
    }

    /** Shows the games; a tap on one asks for its roles. */
    public void updateGameList(List<FPGame> games) {
        listLayout.removeAllViews();
        row(listLayout, FunResUtil.getString("fp_account_uc__game_list"), Constant.color.COLOR_TITLE);
        if (games == null || games.isEmpty()) {
            row(listLayout, FunResUtil.getString("fp_account_uc__list_empty"), Constant.color.COLOR_HINT);
            return;
        }
        for (FPGame game : games) {
            row(listLayout, game.name, Constant.color.COLOR_TEXT_CODE_TITLE).setOnClickListener(v -> {
                if (listener != null) {
                    listener.getRoleList(game);
                }
            });
        }
    }

    /** Shows the roles of the tapped game; the back row returns to the games. */
    public void updateRoleList(List<FPGameRole> roles) {
        listLayout.removeAllViews();
        row(listLayout, FunResUtil.getString("fp_account_uc__role_list"), Constant.color.COLOR_ORANGE).setOnClickListener(v -> {
            if (listener != null) {
                listener.getGameList();
            }
        });
        if (roles == null || roles.isEmpty()) {
            row(listLayout, FunResUtil.getString("fp_account_uc__list_empty"), Constant.color.COLOR_HINT);
            return;
        }
        for (FPGameRole role : roles) {
            row(listLayout, role.roleName + "  Lv." + role.level + "  " + role.serverName, Constant.color.COLOR_TEXT_CODE_TITLE);
        }
    }

    /** Replaces the list with an error row; tapping it runs retry. */
    public void showErr(Runnable retry) {
        listLayout.removeAllViews();
        TextView err = row(listLayout, FunResUtil.getString("fp_account_uc__load_err"), Constant.color.COLOR_ORANGE);
        err.setOnClickListener(v -> retry.run());
    }

    public void setViewListener(UserCenterListener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.getGameList();
        }
    }

    public interface UserCenterListener {
        void onSwitchAccount();

        void deleteAccount();

        void openEmail();

        void openPhone();

        void onClickSocialLogin(ConstantInternal.LoginType loginType);

        void onBackPress();

        void openPolicy();

        void getGameList();

        void getRoleList(FPGame game);
    }
}
