/*
 * Builds a full-screen account page in code: a toolbar, an optional guest banner, a header row
 * with avatar, name and a switch-account button, then tappable rows appended by addViewLine into
 * one vertical LinearLayout. initView reads the current user from AccountManager once into the
 * user field and overwrites fpUid from it, and that fpUid is what every analytics call on this
 * page sends. The start-new-game row either runs a guest login first or reuses the stored session
 * key, then secView shows a confirmation page whose confirm path, refreshAndStartNewGame, resets
 * the device player id, requests a new game and logs in the returned account. Closing starts a
 * slide-out animation and queues removal from the parent with post.
 */
package com.obterex.sdk.account.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.AppUtils;
import com.milavia.sdk.base.utils.DeviceUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPPageConfig;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.delegate.FPXDelegate;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.account.view.widget.SecConfirmationView;
import com.obterex.sdk.account.view.widget.UserCenterToolbarView;
import com.obterex.sdk.img_loader.ImgLoader;

/**
 * Shown under the group "fp-user-center", so the close button and the success paths can dismiss
 * every page of that group at once through closeAllView.
 */
public class FPUserCenterNewView extends FunViewGroup<FPUserCenterNewView> {

    /**
     * View id inside the "fp-user-center" group; FPUserCenterView uses "fp-user-center" as both
     * group and view id, so the two pages are told apart by this value.
     */
    private static final String PAGE_ID = "fp-user-center-new";
    private LinearLayout mLinearLayout;

    /**
     * Starts as "0", is replaced by the constructor argument, and is replaced again in initView
     * whenever a user is logged in, so the argument survives only when there is no user.
     */
    private String fpUid="0";
    private FPUser user;
    /**
     * Converts design-size values to screen pixels against the same WIDTH by HEIGHT that
     * setAxureSize is given.
     */
    FunSizeAdapter funSizeAdapter;
    public FPUserCenterNewView(Context context,String fpUid) {
        super(context);
        super.setAxureSize(Constant.size.WIDTH, Constant.size.HEIGHT);
        super.setGroupAndViewId("fp-user-center", PAGE_ID);
        // Must be assigned before initView runs, because initView sizes every child through this
        // adapter and would throw a NullPointerException without it.
        funSizeAdapter=FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT);
        this.fpUid=fpUid;
        setCancelable(true);
        // Runs last so that fpUid already holds the argument when initView decides whether to
        // overwrite it.
        initView(context);
    }

    /**
     * Construction, attaching and animating all happen inside the UI-thread task, with the current
     * activity from FunSdk as context; the animation starts only after showView has attached the
     * page.
     */
    public static void showView( String fpUid){
        ThreadUtil.runOnUI(() -> {
            FPUserCenterNewView view = new FPUserCenterNewView(FunSdk.getActivity(),fpUid);
            FunViewManager.showView(view);
            view.startAnimation(AnimationUtils.inFromRightAnimation());
        });
    }

    private void initView(Context context) {
        setBackgroundColor(Color.parseColor("#F4F4F4"));
        // Snapshot of the logged-in user; the click handlers below read this field, so an account
        // change after the page opens is not seen here, and each use checks it for null.
        user = AccountManager.getInstance().getFpUser();
        if(user!=null){
            if(user.loginType== ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST){
                // Guests are identified by the account id string from fpxUserData, other users by
                // their numeric uid as text, e.g. fpUid 12345 becomes "12345".
                fpUid=user.fpxUserData.accountId;
            }else {
                fpUid=String.valueOf(AccountManager.getInstance().getFpUser().fpUid);
            }
        }
        // The concatenation sends the text "null" if fpUid is null.
        BIUtils.userCenterLoadComplete(fpUid+"");

        UserCenterToolbarView userCenterToolbarView = new UserCenterToolbarView(context, funSizeAdapter, FunResUtil.getString("fp_account_uc__user_center"));
        // Close dismisses the whole page group; back, on the next line, only slides this page out.
        userCenterToolbarView.setOnClosedListener(v -> FunViewManager.closeAllView("fp-user-center"));
        userCenterToolbarView.setOnBackListener(v -> closeCurrentView());
        mLinearLayout = new LinearLayout(getContext());
        mLinearLayout.addView(userCenterToolbarView);
        mLinearLayout.setBackgroundColor(Color.parseColor("#F4F4F4"));
        RelativeLayout.LayoutParams mLinearLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mLinearLayout.setLayoutParams(mLinearLayoutParams);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        addView(mLinearLayout);

        // Guest-only banner, 80 design units tall; LinkMovementMethod lets links inside the tips
        // text respond to taps, and for non-guests or no user it is GONE so it takes no space.
        TextView guestInformation = new TextView(getContext());
        RelativeLayout.LayoutParams guestInformationParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) funSizeAdapter.realSizeF(80));
        guestInformation.setBackgroundColor(Color.parseColor("#FFFE6917"));
        guestInformation.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(26));
        guestInformation.setTextColor(Color.parseColor("#FFFFFFFF"));
        mLinearLayout.addView(guestInformation, guestInformationParams);
        guestInformation.setGravity(Gravity.CENTER_VERTICAL);
        guestInformation.setPadding((int) funSizeAdapter.realSizeF(36), 0, 0, 0);
        guestInformation.setMovementMethod(LinkMovementMethod.getInstance());
        if(user!=null && user.loginType== ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST){
            guestInformation.setText(FunResUtil.getString("fp_account_ui__login_guest_tips"));
        }else {
            guestInformation.setVisibility(View.GONE);
        }

        // White header row 120 design units tall; its 10-unit top and bottom margins let the grey
        // page background show as gaps above and below.
        RelativeLayout mainLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(120));
        mainLayout.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        mainLayoutParams.topMargin = funSizeAdapter.realSize(10);
        mainLayoutParams.bottomMargin = funSizeAdapter.realSize(10);
        mLinearLayout.addView(mainLayout, mainLayoutParams);

        ImageView head = new ImageView(getContext());
        // A generated id is needed because the nickname is placed with RIGHT_OF this view's id.
        head.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(80), funSizeAdapter.realSize(80));
        headParams.addRule(RelativeLayout.CENTER_VERTICAL);
        headParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        headParams.leftMargin = funSizeAdapter.realSize(36);
        mainLayout.addView(head, headParams);

        // Guests get a bundled asset image; everyone else gets the app icon cropped to a circle,
        // falling back to the uncropped icon drawable when no bitmap can be obtained.
        if(user!=null && user.loginType== ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST){
            ImgLoader.load("android_asset://fp_res/"+"fp__account_guest.png").into(head);
        }else {
            Bitmap bitmap = AppUtils.getIconBitMap(getContext());
            if(bitmap!=null){
                RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(FunSdk.getActivity().getResources(), bitmap);
                roundedDrawable.setCircular(true);
                head.setImageDrawable(roundedDrawable);
            }else {
                head.setImageDrawable(AppUtils.getIcon(getContext()));
            }
        }

        TextView nickName = new TextView(context);
        nickName.setId(FunResUtil.generateViewId());
        // Guests see the guest label, logged-in users their display name, and with no user the
        // text stays empty.
        if(user!=null && user.loginType== ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST){
            nickName.setText(FunResUtil.getString("fp_account_uc__guest"));
        }else if(user!=null){
            nickName.setText(user.userDisplayName);
        }

        nickName.setTextColor(Color.parseColor("#FF14171A"));
        nickName.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(30));
        nickName.setTypeface(Typeface.DEFAULT_BOLD);
        RelativeLayout.LayoutParams nickNameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, funSizeAdapter.realSize(42));
        nickNameParams.setMarginStart(realSize(7));
        nickNameParams.addRule(RelativeLayout.CENTER_VERTICAL);
        nickNameParams.addRule(RelativeLayout.RIGHT_OF, head.getId());
        mainLayout.addView(nickName, nickNameParams);


        TextView switchBtn = new TextView(context);
        RelativeLayout.LayoutParams switchBtnParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(150), funSizeAdapter.realSize(60));
        switchBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
        switchBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        switchBtnParams.rightMargin = funSizeAdapter.realSize(18);
        switchBtn.setGravity(Gravity.CENTER);
        switchBtn.setTextColor(Color.parseColor("#FFFE6917"));
        switchBtn.setText(FunResUtil.getString("fp_account_ui__switch_account"));
        switchBtn.setBackgroundResource(FunResUtil.getDrawable("fp_user_center__orange_btn"));
        // Order: analytics event, close this page, then ask the delegate to log out; with no
        // delegate only a warning is logged and the page is already gone.
        switchBtn.setOnClickListener(v -> {
            BIUtils.showSwitchAccountView(fpUid+"","account_switch");
            closeCurrentView();
            FPXDelegate fpxDelegate = CallbackManager.getInstance().getFpxDelegate();
            if (fpxDelegate != null) {
                fpxDelegate.logout();
            } else {
                FunLog.w("FPUserCenterNewView fpxDelegate is null");
            }});
        mainLayout.addView(switchBtn, switchBtnParams);

        // Guest path: a guest login runs first and code 1 means success; isFormal only picks the
        // confirmation text, and both branches pass the session key from that fresh result.
        // Non-guest path: the stored user's session key is used directly.
        RelativeLayout newGameView= addViewLine(context, "android_asset://fp_res/"+"fp__account_start_game.png", FunResUtil.getString("fp_account_ui__start_new_game"), v -> {
            if(user!=null && user.loginType== ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST) {
                FPAccountAPI.guestLogin(result -> {
                    if (result.code == 1) {
                        if (result.data.fpxUserData.isFormal) {
                            FPPageConfig pageConfig = new FPPageConfig.Builder()
                                    .setPageContent(FunResUtil.getString("fp_account_ui__new_game_can_switch"))
                                    .setWholePageColor("#88000000")
                                    .setBtnOnetext(FunResUtil.getString("fp_account_ui__social_bind_cancel"))
                                    .setBtnTwotext(FunResUtil.getString("fp_account_ui__confirm")).build();
                            SecConfirmationView secConfirmationView = new SecConfirmationView(context, pageConfig);
                            secView(context, secConfirmationView,result.data.fpxUserData.sessionKey);
                        } else {
                            FPPageConfig pageConfig = new FPPageConfig.Builder()
                                    .setPageContent(FunResUtil.getString("fp_account_ui__new_game_bind"))
                                    .setWholePageColor("#88000000")
                                    .setBtnOnetext(FunResUtil.getString("fp_account_ui__social_bind_cancel"))
                                    .setBtnTwotext(FunResUtil.getString("fp_account_ui__confirm")).build();
                            SecConfirmationView secConfirmationView = new SecConfirmationView(context, pageConfig);
                            secView(context, secConfirmationView,result.data.fpxUserData.sessionKey);
                        }

                    } else {
                        // Any code other than 1 shows the server's message and no confirmation
                        // page opens.
                        FPToast.show(result.msg, false);
                    }
                });
            }else {
                FPPageConfig pageConfig = new FPPageConfig.Builder()
                        .setPageContent(FunResUtil.getString("fp_account_ui__new_game_can_switch"))
                        .setWholePageColor("#88000000")
                        .setBtnOnetext(FunResUtil.getString("fp_account_ui__social_bind_cancel"))
                        .setBtnTwotext(FunResUtil.getString("fp_account_ui__confirm")).build();
                SecConfirmationView secConfirmationView = new SecConfirmationView(context, pageConfig);
                // If user or its fpxUserData is null the dereference throws before secView runs,
                // so no confirmation opens and only a warning is logged; a null user always
                // reaches this branch because the guest check above fails.
                try {
                    secView(context, secConfirmationView,user.fpxUserData.sessionKey);
                }catch (NullPointerException nullPointerException){
                    FunLog.w("FPUserCenterNewView is nullpoint="+nullPointerException);
                }
            }
        });
        // The row is always built and wired; build info only decides whether it is visible.
        if(ConfigManager.getInstance().getBuildInfo().isShowStartNewGameBtn){
            newGameView.setVisibility(View.VISIBLE);
        }else {
            newGameView.setVisibility(View.GONE);
        }

        // Rows appear in the order these addViewLine calls run, since each call appends to
        // mLinearLayout.
        addViewLine(context, "android_asset://fp_res/"+"fp__account_manager.png", FunResUtil.getString("fp_account_uc__account_manage"), v -> {
            BIUtils.showSwitchAccountView(fpUid+"","account_manage");
            FPAccountManagerView.showView();
        });

        RelativeLayout removeView= addViewLine(context, "android_asset://fp_res/"+"fp__account_delete.png", FunResUtil.getString("fp_account_uc__account_delete"), v -> {
            BIUtils.showSwitchAccountView(fpUid+"","account_cancel");
            // The delete callback runs before the whole page group is closed.
            CallbackManager.getInstance().callDeleteAccount(); FunViewManager.closeAllView("fp-user-center");
        });

        // As with the new-game row, the delete row exists either way and build info only toggles
        // visibility.
        if(ConfigManager.getInstance().getBuildInfo().isShowDeleteBtn){
            removeView.setVisibility(View.VISIBLE);
        }else {
            removeView.setVisibility(View.GONE);
        }

        addViewLine(context, "android_asset://fp_res/"+"fp__account_privacy.png", FunResUtil.getString("fp_account_uc__account_privacy"), v -> {
            BIUtils.showSwitchAccountView(fpUid+"","privacy_manage");
            FPPrivacyView.showView();
        });
    }

    /**
     * Cancel closes only the confirmation page; confirm starts the new-game request and leaves the
     * confirmation open here.
     */
    private void secView(Context context, SecConfirmationView secConfirmationView,String sessionKey) {
        secConfirmationView.setOnSecConfirmationListener(new SecConfirmationView.OnSecConfirmationListener() {
            @Override
            public void onCancel() {
                secConfirmationView.closeCurrentView();
            }

            @Override
            public void onNext() {
                refreshAndStartNewGame(context,sessionKey);
            }
        });
        FunViewManager.showView(secConfirmationView);
    }

    /**
     * The player id is refreshed before the request and is not restored if the request fails. On
     * code 1 the order is: logout through the delegate, loginSuccess with the new account, persist
     * the last login type, save the account, close the page group, set the isShowGuest flag.
     */
    private void refreshAndStartNewGame(Context context,String sessionKey) {
        DeviceUtils.refreshPlayerUUID();
        FPAccountAPI.startNewGame(true, sessionKey,result -> {
            if (result.code == 1) {
                FPXDelegate fpxDelegate = CallbackManager.getInstance().getFpxDelegate();
                if (fpxDelegate != null) {
                    fpxDelegate.logout();
                } else {
                    FunLog.w("FPUserCenterNewView fpxDelegate is null");
                }
                AccountManager.getInstance().loginSuccess(null, result.data);
                // commit writes the preference file synchronously before the call returns.
                context.getApplicationContext().getSharedPreferences("fp_sdk__core_pref", Context.MODE_PRIVATE)
                        .edit()
                        .putInt("SP_LOGIN_TYPE_LAST", 1).commit();
                AccountManager.saveCurrentAccount(result.data);
                FunViewManager.closeAllView("fp-user-center");
                // Uses this page's context, which it still holds after closeAllView has removed
                // it.
                FunSPref.putBool(getContext(),"isShowGuest",true);
            } else {
                FPToast.show(result.msg, false);
            }
        });
    }

    /**
     * Appends one 100-unit white row to mLinearLayout with icon, title, arrow and bottom divider;
     * the 1-unit top margin lets the background show as a thin gap between rows. The whole row
     * takes the click listener, and it is returned so callers can hide it.
     */
    private RelativeLayout addViewLine(final Context context, String url, String title, final View.OnClickListener onClickListener) {
        RelativeLayout mainLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(100));
        mainLayout.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        mainLayoutParams.setMargins(0, funSizeAdapter.realSize(1), 0, 0);
        mLinearLayout.addView(mainLayout, mainLayoutParams);

        ImageView head = new ImageView(context);
        // Generated id lets the title be placed with RIGHT_OF this icon.
        head.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(54), funSizeAdapter.realSize(54));
        headParams.addRule(RelativeLayout.CENTER_VERTICAL);
        headParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        headParams.leftMargin = funSizeAdapter.realSize(36);
        ImgLoader.load(url).into(head);
        mainLayout.addView(head, headParams);

        TextView contentText = new TextView(context);
        contentText.setId(FunResUtil.generateViewId());
        contentText.setText(title);
        contentText.setTextColor(Color.parseColor("#FF14171A"));
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(30));
        contentText.setTypeface(Typeface.DEFAULT_BOLD);
        RelativeLayout.LayoutParams contentTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, funSizeAdapter.realSize(42));
        contentTextParams.setMarginStart(realSize(7));
        contentTextParams.leftMargin = funSizeAdapter.realSize(18);
        contentTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        contentTextParams.addRule(RelativeLayout.RIGHT_OF, head.getId());
        mainLayout.addView(contentText, contentTextParams);

        ImageView ivNext = new ImageView(context);
        ivNext.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams ivNextParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(25), funSizeAdapter.realSize(25));
        ivNextParams.rightMargin = realSize(36);
        ivNextParams.bottomMargin = realSize(21);
        ivNextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        ivNextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Arrow is loaded from the same bundled asset for every row.
        ImgLoader.load("android_asset://fp_res/"+"fp__arrow.png").into(ivNext);
        mainLayout.addView(ivNext, ivNextParams);

        addLine(mainLayout);
        mainLayout.setOnClickListener(onClickListener);

        return mainLayout;
    }

    /**
     * Adds a 1-unit grey line pinned to the row's bottom edge; with MATCH_PARENT it spans the full
     * row width.
     */
    private void addLine(RelativeLayout mainLayout) {
        View view = new View(getContext());
        view.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1));
        viewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mainLayout.addView(view, viewParams);
    }

    /**
     * Starts the slide-out, then removes viewImpl() from the parent on a posted task; if the page
     * is not inside a ViewGroup by then nothing is removed.
     */
    @Override
    public void closeCurrentView() {
        startAnimation(AnimationUtils.outToRightAnimation());
        post(() -> {
            ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(viewImpl());
            }
        });
    }


}
