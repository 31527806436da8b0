/*
 * Builds the shared login page. It stacks a toolbar, a tips line with a clickable account link, an
 * "OR" divider and a row of login-type icons from ThirdView. Below those sit a privacy checkbox
 * and text holding two agreement links. Icon clicks reach onBaseViewListener.toLogin, and guest
 * login is refused until the checkbox is ticked. isChecked starts from build info and is written
 * back on each toggle, and refreshNextOnClick restyles nextView to match. When a guest icon
 * exists, a short tooltip pops above it at most once per ConfigManager flag and closes itself
 * after two seconds.
 */
package com.obterex.sdk.account.presenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal.LoginType;
import com.obterex.sdk.account.utils.FPHelper;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.account.view.login.ThirdView;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.account.view.widget.OnToolbarListener;
import com.obterex.sdk.account.view.widget.ToolbarViewNew;
import com.obterex.sdk.img_loader.ImgLoader;

import java.util.ArrayList;
import java.util.List;

public class FPBaseView extends FPCommView {
    /**
     * Only compared with 6 in init, where it picks the guest tips text for builds coming from the
     * FPX SDK.
     */
    protected final int pageType;

    /**
     * Set only when the types list contains KEY_LOGIN_TYPE_GUEST; it anchors the guest tooltip.
     */
    protected View guestView = null;
    /**
     * Gates guest login and the next button's styling; initialised from build info in init and
     * flipped by refreshCheckedView.
     */
    protected boolean isChecked = false;

    protected ButtonView nextView;
    protected TextView tipsView;

    /**
     * Scales design sizes measured against Constant.size WIDTH and HEIGHT to real pixels for every
     * size on this page.
     */
    protected FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT);

    public FPBaseView(Context context, List<LoginType> types, int pageType) {
        super(context);
        this.pageType = pageType;
        init(context, types);
    }

    protected void init(Context context, List<LoginType> types) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The starting state comes from shared build info, which refreshCheckedView also writes,
        // so a choice made here carries over to later pages reading the same object.
        isChecked = ConfigManager.getInstance().getBuildInfo().isDefaultPrivacyAgree;
        ToolbarViewNew toolbarView = new ToolbarViewNew(context, funSizeAdapter, false);
        toolbarView.setId(FunResUtil.generateViewId());
        toolbarView.setOnClosedListener(view -> {
            dismissGuestPop();
            if (onBaseViewListener != null)
                onBaseViewListener.onToolbarClosed();
        });
        addView(toolbarView);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The tips line is placed below the toolbar by id, which is why the toolbar gets a
        // generated id first.
        layoutParams.addRule(RelativeLayout.BELOW, toolbarView.getId());
        layoutParams.setMargins(funSizeAdapter.realSize(60), 0, funSizeAdapter.realSize(60), 0);
        TextView tips = new TextView(getContext());
        tips.setId(FunResUtil.generateViewId());
        tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(24));
        tips.setTextColor(Color.parseColor("#FF999999"));
        addView(tips, layoutParams);

        String kgName;
        if (ConfigManager.getInstance().getBuildInfo().gameArea == FPAccountAreaEnum.CN) {
            kgName = FunResUtil.getString("fp_account_ui__obterex_account_cn");
        } else {
            kgName = FunResUtil.getString("fp_account_ui__obterex_account");
        }
        // kgName is the prefix of result, so the link span below lands on the account name at the
        // start of the text.
        String result = kgName + FunResUtil.getString("fp_account_ui__login_kg_tips");
        SpannableString spannableString = new SpannableString(result);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                FPHelper.openBrowser(getContext(), ConfigManager.getInstance().getConfig().tipsUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        };
        // If setting the span throws, the error is printed and the tips line shows as plain text
        // without a link.
        try {
            int index = result.indexOf(kgName);
            if (index >= 0) {
                spannableString.setSpan(clickableSpan, index, index + kgName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // ClickableSpan only receives taps when the TextView has a LinkMovementMethod.
        tips.setMovementMethod(LinkMovementMethod.getInstance());
        tips.setText(spannableString);

        // FPX SDK builds drop the linked text. Page type 6 replaces it with plain guest tips, and
        // every other page hides the line.
        if (ConfigManager.getInstance().getBuildInfo().isFromFPXSDK) {
            //from sdk
            if (pageType == 6) {
                tips.setText(FunResUtil.getString("fp_account_ui__login_guest_tips"));
            } else {
                tips.setVisibility(GONE);
            }
        }
        LinearLayout lineLayout = new LinearLayout(context);
        lineLayout.setId(FunResUtil.generateViewId());
        lineLayout.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams lineLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Dereferences nextView to place the divider below it, so nextView must be non-null by the
        // time init reaches this point.
        lineLayoutParams.addRule(RelativeLayout.BELOW, nextView.getId());
        lineLayoutParams.setMargins(funSizeAdapter.realSize(40), funSizeAdapter.realSize(15), funSizeAdapter.realSize(40), 0);
        addView(lineLayout, lineLayoutParams);

        View leftLine = new View(context);
        leftLine.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1));
        // Both lines have weight 1 around the "OR" label, so they split the remaining width
        // equally.
        leftParams.weight = 1;
        leftParams.setMarginEnd(funSizeAdapter.realSize(34));
        lineLayout.addView(leftLine, leftParams);

        TextView tipsText = new TextView(context);
        tipsText.setText("OR");
        tipsText.setTextColor(Color.parseColor("#FFC3C3C5"));
        tipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(15));
        lineLayout.addView(tipsText);

        View rightLine = new View(context);
        rightLine.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1));
        rightParams.weight = 1;
        rightParams.setMarginStart(funSizeAdapter.realSize(34));
        lineLayout.addView(rightLine, rightParams);

        ThirdView thirdView = new ThirdView();
        // The icon row is laid out below the divider using the divider's id.
        thirdView.createView(context, this, lineLayout.getId());
        thirdView.setOnThirViewListener(() -> dismissGuestPop());
        // A null list is treated as empty: no icons are added, guestView stays null and no tooltip
        // is scheduled.
        if (types == null) {
            types = new ArrayList<>();
        }
        for (LoginType type : types) {
            switch (type) {
                // Account and phone icons close the guest tooltip before navigating. Icons
                // reaching the default branch call toLogin without closing it.
                case KEY_LOGIN_TYPE_ACCOUNT:
                case KEY_LOGIN_TYPE_PHONE:
                    thirdView.addThird(type.icon, Gravity.CENTER, view -> {
                        dismissGuestPop();
                        if (onBaseViewListener != null) {
                            onBaseViewListener.toLogin(type);
                        }
                    });
                    break;
                case KEY_LOGIN_TYPE_GUEST:
                    guestView = thirdView.addThird("android_asset://fp_res/fp__login_type_guest.png", Gravity.CENTER, view -> {
                        // Guest login requires the agreement checkbox; otherwise a toast asks the
                        // user to agree first.
                        if (isChecked) {
                            if (onBaseViewListener != null) {
                                onBaseViewListener.toLogin(LoginType.KEY_LOGIN_TYPE_GUEST);
                            }
                        } else {
                            FPToast.show(FunResUtil.getString("fp_account_ui__non_agreement_toast"));
                        }
                    });
                    break;
                default:
                    thirdView.addThird(type.icon, Gravity.CENTER, view -> {
                        if (onBaseViewListener != null) {
                            onBaseViewListener.toLogin(type);
                        }
                    });
                    break;
            }

        }

        RelativeLayout relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The checkbox row is placed below ThirdView by its id, 28 design units down.
        relativeLayoutParams.addRule(RelativeLayout.BELOW, thirdView.getId());
        relativeLayoutParams.topMargin = funSizeAdapter.realSize(28);
        relativeLayoutParams.setMarginStart(funSizeAdapter.realSize(60));
        addView(relativeLayout, relativeLayoutParams);

        ImageView imageView = new ImageView(context);
        imageView.setId(FunResUtil.generateViewId());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        relativeLayout.addView(imageView, new RelativeLayout.LayoutParams(funSizeAdapter.realSize(34), funSizeAdapter.realSize(34)));
        // The initial image mirrors isChecked; refreshCheckedView swaps it on each tap.
        if (isChecked) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(imageView);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(imageView);
        }

        imageView.setOnClickListener(view -> refreshCheckedView(imageView));

        TextView checkText = new TextView(context);
        checkText.setTextColor(Color.parseColor("#FF999999"));
        setPrivacyText(checkText);
        checkText.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(24));
        checkText.setIncludeFontPadding(false);
        checkText.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams checkTextLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        checkTextLayoutParams.setMarginStart(funSizeAdapter.realSize(18));
        checkTextLayoutParams.topMargin = funSizeAdapter.realSize(2);
        // The agreement text sits at the end of the checkbox image, nudged 2 units down to line up
        // with it.
        checkTextLayoutParams.addRule(RelativeLayout.END_OF, imageView.getId());
        relativeLayout.addView(checkText, checkTextLayoutParams);

        if (guestView != null) {
            // The 500 ms delay lets layout run first, since showGuestPop positions the pop from
            // the icon's width. A page closed by then shows no pop.
            postDelayed(() -> {
                if (guestView.isShown()) {
                    showGuestPop(guestView);
                }
            }, 500);
        }
    }

    /**
     * onToolbarClosed, called when the toolbar's close button is pressed, comes from
     * OnToolbarListener.
     */
    public interface OnBaseViewListener extends OnToolbarListener {
        void toLogin(LoginType type);
    }

    protected OnBaseViewListener onBaseViewListener;

    public void setOnBaseViewListener(OnBaseViewListener onBaseViewListener) {
        this.onBaseViewListener = onBaseViewListener;
    }

    protected PopupWindow guestPopupWindow;

    /**
     * Clears the reference after dismissing, so a second call does nothing and the next
     * showGuestPop builds a new window.
     */
    public void dismissGuestPop() {
        if (guestPopupWindow != null) {
            guestPopupWindow.dismiss();
            guestPopupWindow = null;
        }
    }

    /**
     * Two links are laid over the full agreement note, one for each substring found in it. A
     * substring that indexOf cannot find (-1) is left as plain text. Both links share one color
     * and are drawn without underline.
     */
    protected void setPrivacyText(TextView textView) {
        String all = FunResUtil.getString("fp_account_ui__user_agreement_note");
        String privacyNote = FunResUtil.getString("fp_account_ui__privacy_note");
        String userAgreementNote = FunResUtil.getString("fp_account_ui__privacy_user_note");

        SpannableString spannableString = new SpannableString(all);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                FPHelper.openPrivacyAgreement(getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#FF668ECE"));
                ds.setUnderlineText(false);
            }
        };
        try {
            int index = all.indexOf(privacyNote);
            if (index > -1) {
                spannableString.setSpan(clickableSpan, index, index + privacyNote.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        ClickableSpan secondSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                FPHelper.openUserAgreement(getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#FF668ECE"));
                ds.setUnderlineText(false);
            }
        };
        try {
            int index = all.indexOf(userAgreementNote);
            if (index > -1) {
                spannableString.setSpan(secondSpan, index, index + userAgreementNote.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText((spannableString));
    }

    /**
     * Hook for subclasses to add input validation; the default true leaves the checkbox as the
     * only condition for the next button's active look.
     */
    protected boolean textValid() {
        return true;
    }

    /**
     * Flips the state, swaps the checkbox image, restyles the next button and stores the choice in
     * shared build info, in that order.
     */
    protected void refreshCheckedView(ImageView checkImageView) {
        isChecked = !isChecked;
        if (isChecked) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(checkImageView);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(checkImageView);
        }
        refreshNextOnClick();
        ConfigManager.getInstance().getBuildInfo().isDefaultPrivacyAgree = isChecked;
    }

    protected void refreshNextOnClick() {
        if (nextView == null) return;
        // Active look is white text plus a press shrink to 0.95 over 150 ms. The inactive look
        // uses the light orange text and scale 1.0 with zero duration, so a press shows no
        // movement.
        if (isChecked && textValid()) {
            nextView.setTextColor(Color.parseColor("#FFFFFFFF"));
            addClickScale(nextView, 0.95f, 150);
        } else {
            nextView.setTextColor(Color.parseColor("#FFFFAD80"));
            addClickScale(nextView, 1.0f, 0);
        }
    }

    protected void addClickScale(View view, float scale, long duration) {
        if (view == null) return;
        // Returning false lets touch events go on to the view's normal click handling. Each call
        // replaces the view's earlier touch listener, so the latest scale settings win.
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.animate().scaleX(scale).scaleY(scale).setDuration(duration).start();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(duration).start();
                        break;
                }
                return false;
            }
        });
    }

    protected void showGuestPop(View tabView) {//show guest tips
        // The flag lives on ConfigManager, so once any page has shown the tooltip, later pages
        // skip it while the flag stays set.
        if (ConfigManager.getInstance().isShowGuestPop) {
            return;
        }

        // A window not yet dismissed is reused rather than rebuilt.
        if (guestPopupWindow == null) {
            LinearLayout mainLayout = new LinearLayout(getContext());
            mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            mainLayout.setOrientation(LinearLayout.VERTICAL);

            TextView textView = new TextView(getContext());
            textView.setLayoutParams(new LinearLayout.LayoutParams(funSizeAdapter.realSize(112), funSizeAdapter.realSize(40)));
            textView.setTextColor(Color.parseColor("#FFF2F2F2"));
            textView.setText(FunResUtil.getString("fp_account_ui__login_quick"));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setCornerRadius(funSizeAdapter.realSize(8));
            gradientDrawable.setColor(Color.parseColor("#FF666666"));
            textView.setBackground(gradientDrawable);

            ImageView imageView = new ImageView(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(funSizeAdapter.realSize(11), funSizeAdapter.realSize(6));
            layoutParams.leftMargin = funSizeAdapter.realSize(8);
            imageView.setLayoutParams(layoutParams);
            ImgLoader.load("android_asset://fp_res/fp__tips_down.png").into(imageView);

            mainLayout.addView(textView);
            mainLayout.addView(imageView);

            // The window is 112 by 50 design units, holding the 40-unit bubble and the 6-unit
            // arrow below it.
            guestPopupWindow = new PopupWindow(mainLayout, funSizeAdapter.realSize(112), funSizeAdapter.realSize(50));
            guestPopupWindow.setFocusable(false);
            guestPopupWindow.setClippingEnabled(true);
        }

        // Centres the arrow's 8-unit left margin on the icon. For example, a 90 px wide icon at
        // scale 1 gives x = 45 - 8 = 37. At that scale y = 50 + 50 - 8 = 92, and passing -92 lifts
        // the popup 92 px up from the anchor's bottom edge. Each term is scaled separately, so
        // rounding can differ slightly at other scales.
        int x = tabView.getWidth() / 2 - funSizeAdapter.realSize(8);
        int y = funSizeAdapter.realSize(50) + funSizeAdapter.realSize(50) - funSizeAdapter.realSize(8);
        guestPopupWindow.showAsDropDown(tabView, x, -y);

        // Set only after showing, so a page that never reaches this line leaves the tooltip
        // available for a later page.
        ConfigManager.getInstance().isShowGuestPop = true;

        // Closes the tooltip after 2000 ms. If dismissGuestPop already ran, the field is null and
        // nothing happens.
        tabView.postDelayed(() -> {
            if (guestPopupWindow != null) {
                guestPopupWindow.dismiss();
                guestPopupWindow = null;
            }
        }, 2000);
    }


}
