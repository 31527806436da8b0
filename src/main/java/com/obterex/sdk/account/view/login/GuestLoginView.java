/*
 * Builds a guest-account login screen entirely in code: a toolbar, a tip line, a card showing the
 * guest account id and last login time, an enter-game button and an other-login link, each
 * anchored below the previous one with RelativeLayout rules. The constructor stores the user data
 * and then calls init, which reads that data to fill the card. Toolbar-close and button taps are
 * forwarded to an OnGuestLoginListener supplied through setOnGuestLoginListener, and each handler
 * checks it for null first. createCell builds an alternative row for an account, with its own
 * delete confirmation and a press-scale effect from addClickScale.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.account.ObteRexID;
import com.obterex.sdk.account.bean.FPXUserData;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.presenter.FPBaseView;
import com.obterex.sdk.account.presenter.FPCommView;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.account.view.widget.LoginIconView;
import com.obterex.sdk.account.view.widget.SecConfirmationView;
import com.obterex.sdk.account.view.widget.ShadowViewCard3;
import com.obterex.sdk.account.view.widget.ToolbarViewNew;
import com.obterex.sdk.img_loader.ImgLoader;

public class GuestLoginView extends FPCommView {


    /**
     * Callback contract for the host: onNext is fired by rows from createCell, while
     * onToolbarClosed and toLogin, called elsewhere here, come from the inherited base listener.
     */
    public interface OnGuestLoginListener extends FPBaseView.OnBaseViewListener {
        void onNext();
    }
    /**
     * Stays null until setOnGuestLoginListener is called, so taps made before then are silently
     * dropped by the null checks.
     */
    private OnGuestLoginListener onGuestLoginListener;

    /**
     * Every size in this view goes through this adapter's realSize or realSizeF, built from the
     * Constant.size width and height, so changing a layout number means changing the design value
     * passed here.
     */
    FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT);

    private ButtonView nextView;
    private FPXUserData fpxUserData;

    /**
     * The field must be assigned before init runs, because init reads accountId and loginTime from
     * it to build the card; a null fpxUserData fails inside init.
     */
    public GuestLoginView(Context context, FPXUserData fpxUserData) {
        super(context);
        this.fpxUserData = fpxUserData;
        init(context);
    }

    public void init(Context context) {
        // Width wraps content and height fills the parent, so the column width is set by the
        // widest child plus its side margins.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ToolbarViewNew toolbarView = new ToolbarViewNew(context, funSizeAdapter, false);
        // Every child gets a generated id so the next sibling can anchor to it with BELOW; the
        // chain runs toolbar, tip, card, button, link.
        toolbarView.setId(FunResUtil.generateViewId());
        toolbarView.setOnClosedListener(v -> {
            if (onGuestLoginListener != null) {
                onGuestLoginListener.onToolbarClosed();
            }
        });
        addView(toolbarView);

        RelativeLayout.LayoutParams tipParms = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipParms.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Side margins of 60 design units match those of the card and the button, so the tip keeps
        // the same horizontal inset.
        tipParms.setMargins(
                funSizeAdapter.realSize(60f),
                0,
                funSizeAdapter.realSize(60f),
                0
        );
        tipParms.addRule(RelativeLayout.BELOW, toolbarView.getId());
        TextView tipView = new TextView(getContext());
        tipView.setId(FunResUtil.generateViewId());
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(24f));
        tipView.setTextColor(Color.parseColor("#FF999999"));
        addView(tipView, tipParms);

        // Builds coming from the FPX SDK hide the tip with GONE, which frees its space in the
        // layout.
        if(ConfigManager.getInstance().getBuildInfo().isFromFPXSDK) {
            tipView.setVisibility(View.GONE);
        }

        ShadowViewCard3 cardView = new ShadowViewCard3(context);
        cardView.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams cardParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(125f));
        cardParms.addRule(RelativeLayout.BELOW, tipView.getId());
        cardParms.setMargins(funSizeAdapter.realSize(60f), funSizeAdapter.realSize(40f), funSizeAdapter.realSize(60f), 0);
        addView(cardView, cardParms);

        // The label is the localized guest prefix followed by the whole accountId, e.g. "a:b:42"
        // is shown in full here, whereas createCell shows only the part after the last colon.
        LoginIconView fpxIconView = new LoginIconView(getContext(), funSizeAdapter, "android_asset://fp_res/fp__login_type_guest.png",
                "android_asset://fp_res/fp__close.png"
                ,FunResUtil.getString("fp_account_uc__guest") + fpxUserData.accountId
                ,fpxUserData.formatTime(fpxUserData.loginTime));
        fpxIconView.setId(FunResUtil.generateViewId());
        cardView.addView(fpxIconView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(125f)));


        nextView = new ButtonView(context, FunResUtil.getString("fp_account_ui__enter_game"), funSizeAdapter);
        nextView.setId(FunResUtil.generateViewId());
        nextView.setTextColor(Color.parseColor("#FFFFFFFF"));
        RelativeLayout.LayoutParams nextParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80f));
        nextParms.addRule(RelativeLayout.BELOW, cardView.getId());
        nextParms.setMargins(funSizeAdapter.realSize(60f), funSizeAdapter.realSize(40f), funSizeAdapter.realSize(60f), 0);
        addView(nextView, nextParms);
        nextView.setOnClickListener(v -> {
            // On a repeated tap the button's stop() is called and the tap is logged and ignored,
            // so only one guest login request is sent per fast-click window.
            if (FPClickUtils.isFastClick()) {
                nextView.stop();
                FunLog.e("[GuestLoginView|nextView] fast click");
                return;
            }
            if (onGuestLoginListener != null) {
                // Requests login with the guest login type; performing the actual login is up to
                // the listener.
                onGuestLoginListener.toLogin(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST);
            }
        });

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setId(FunResUtil.generateViewId());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        // Both CENTER_IN_PARENT and BELOW are set, so the row is centred horizontally under the
        // button, with 26 design units above and below it.
        RelativeLayout.LayoutParams fpLoginParms = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        fpLoginParms.addRule(RelativeLayout.BELOW, nextView.getId());
        fpLoginParms.addRule(RelativeLayout.CENTER_IN_PARENT);
        fpLoginParms.topMargin = funSizeAdapter.realSize(26.0f);
        fpLoginParms.bottomMargin = funSizeAdapter.realSize(26.0f);
        addView(linearLayout, fpLoginParms);

        TextView textView = new TextView(getContext());
        textView.setId(FunResUtil.generateViewId());
        LinearLayout.LayoutParams textParms = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textView.setGravity(Gravity.CENTER);
        // Unlike the tip, this size uses the integer realSize, so the pixel size is rounded before
        // it is applied.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(30));
        textView.setTextColor(Color.parseColor("#FFFE6918"));
        textView.setText(FunResUtil.getString("fp_account_ui__other_login"));
        textView.getPaint().setAntiAlias(true);
        linearLayout.addView(textView, textParms);

        // Switching account calls the ObteRexID singleton directly and does not notify
        // onGuestLoginListener.
        textView.setOnClickListener(v->
            ObteRexID.getInstance().switchAccount()
        );
    }

    /**
     * Builds a white row with rounded corners for the given account; the parameter shadows the
     * field, so the row shows whichever account is passed in.
     */
    private View createCell(FPXUserData fpxUserData) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(funSizeAdapter.realSize(20));
        gradientDrawable.setColor(Color.parseColor("#FFFFFFFF"));
        RelativeLayout item = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams itemParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(140));
        itemParms.setMargins(0, funSizeAdapter.realSize(20), 0, 0);
        item.setLayoutParams(itemParms);
        item.setBackground(gradientDrawable);


        ImageView iconView = new ImageView(getContext());
        iconView.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams imgParms = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(100), funSizeAdapter.realSize(100));
        imgParms.addRule(RelativeLayout.CENTER_VERTICAL);
        imgParms.setMarginStart(funSizeAdapter.realSize(38));

        // Only the last colon-separated segment is shown, e.g. "guest:42" gives "42"; with no
        // colon, split returns the whole id as its only element, and an empty id gives a single
        // empty element, leaving just the prefix.
        String[] split = fpxUserData.accountId.split(":");
        ImgLoader.load("android_asset://fp_res/fp__login_type_guest.png").into(iconView);
        item.addView(iconView, imgParms);

        TextView nicknameTextView = new TextView(getContext());
        nicknameTextView.setId(FunResUtil.generateViewId());
        nicknameTextView.setTextColor(Color.parseColor("#FF001111"));
        // These two text sizes are in dip rather than adapter pixels, so they do not scale with
        // funSizeAdapter like the rest of the layout.
        nicknameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        nicknameTextView.setText(FunResUtil.getString("fp_account_uc__guest") + split[split.length-1]);

        RelativeLayout.LayoutParams nicknameParms = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nicknameParms.addRule(RelativeLayout.END_OF, iconView.getId());
        // The nickname sits to the end of the icon, aligned with its top edge, and the date line
        // below takes its start edge from the nickname.
        nicknameParms.addRule(RelativeLayout.ALIGN_TOP, iconView.getId());
        nicknameParms.setMarginStart(funSizeAdapter.realSize(25f));
        item.addView(nicknameTextView, nicknameParms);

        TextView datetimeTextView = new TextView(getContext());
        datetimeTextView.setTextColor(Color.parseColor("#FF999999"));
        datetimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        datetimeTextView.setText(fpxUserData.formatTime(fpxUserData.loginTime));
        RelativeLayout.LayoutParams datetimeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        datetimeParams.addRule(RelativeLayout.BELOW, nicknameTextView.getId());
        datetimeParams.addRule(RelativeLayout.ALIGN_START, nicknameTextView.getId());
        datetimeParams.topMargin = funSizeAdapter.realSize(22f);
        item.addView(datetimeTextView, datetimeParams);

        ImageView closeView = new ImageView(getContext());
        RelativeLayout.LayoutParams closeParms = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(41f), funSizeAdapter.realSize(41f));
        closeParms.addRule(RelativeLayout.CENTER_VERTICAL);
        closeParms.addRule(RelativeLayout.ALIGN_PARENT_END);
        closeParms.setMarginEnd(funSizeAdapter.realSize(30f));
        ImgLoader.load("android_asset://fp_res/fp__close.png").into(closeView);
        item.addView(closeView, closeParms);

        // Tapping the close icon shows a SecConfirmationView on the UI thread; confirming calls
        // deleteGuestAccount, and cancelling does nothing.
        closeView.setOnClickListener(v -> {
            ThreadUtil.runOnUI(() -> {
                SecConfirmationView secConfirmationView = new SecConfirmationView(FunSdk.getActivity());
                secConfirmationView.setOnSecConfirmationListener(new SecConfirmationView.OnSecConfirmationListener() {
                    @Override
                    public void onNext() {
                        AccountManager.getInstance().deleteGuestAccount();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                FunViewManager.showView(secConfirmationView);
            });

        });

        // Unlike the enter-game button, a fast repeat tap here is simply ignored, with no stop
        // call and no log entry.
        item.setOnClickListener(v -> {
            if (FPClickUtils.isFastClick()) {
                return;
            }
            if (onGuestLoginListener != null) {
                onGuestLoginListener.onNext();
            }
        });
        // The row shrinks to 95% over 200 ms while pressed, to show the press.
        addClickScale(item, .95f, 200);
        return item;
    }

    // -------------------------------  私有  -------------------------------
    private void addClickScale(View view, float scaleRatio, long time) {
        if (view == null) return;
        // Shrinks on ACTION_DOWN and returns to full scale on both ACTION_UP and ACTION_CANCEL, so
        // a gesture that is cancelled or scrolled away does not leave the view shrunk.
        view.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            // getAction is compared without masking, so pointer actions that carry an index match
            // no case and leave the scale unchanged.
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    view.animate()
                            .scaleX(scaleRatio)
                            .scaleY(scaleRatio)
                            .setDuration(time)
                            .start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.animate()
                            .scaleX(1f)
                            .scaleY(1f)
                            .setDuration(time)
                            .start();
                    break;
            }
            return false;  // 不拦截事件，保持点击有效
        });
    }

    // -------------------------------  对外  -------------------------------
    public void setOnGuestLoginListener(OnGuestLoginListener onGuestLoginListener) {
        // Replaces any earlier listener; passing null turns every forwarded callback into a no-op.
        this.onGuestLoginListener = onGuestLoginListener;
    }
}
