/*
 * Builds a full-screen confirmation dialog: a centered white rounded card holding a title toolbar,
 * a message and two side-by-side buttons, with texts and the page color taken from an
 * FPPageConfig. Both constructors set the design canvas by screen orientation and the layout
 * direction by language, and then call initView. A caller registers an OnSecConfirmationListener.
 * The first button reports onCancel and the second reports onNext, and each then closes the view.
 * The toolbar's close icon also closes the view but never notifies the listener.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.bean.FPPageConfig;
import com.obterex.sdk.account.view.Constant;

/**
 * The listener is read only when a button is tapped, so it can be registered after construction.
 */
public class SecConfirmationView extends FunViewGroup<SecConfirmationView> {
    /**
     * Scales design sizes against Constant.size.WIDTH/HEIGHT; it sizes the toolbar, text and
     * buttons, while the card itself is sized through the base class's getSizeAdapter().
     */
    FunSizeAdapter funSizeAdapter;
    /**
     * Taken from the SDK's current activity; only its orientation is read.
     */
    private Configuration configuration;
    OnSecConfirmationListener onSecConfirmationListener;


    /**
     * Uses an FPPageConfig built with no options set; otherwise it does the same steps as the
     * two-argument constructor.
     */
    public SecConfirmationView(Context context) {
        super(context);
        funSizeAdapter = FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT);
        if (configuration == null) {
            configuration = FunSdk.getActivity().getResources().getConfiguration();
        }
        // Portrait sets a 750x1334 design canvas; any other orientation, landscape or undefined,
        // gets 1334x750.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            super.setAxureSize(750, 1334);
        } else {
            super.setAxureSize(1334, 750);
        }
        setGroupAndViewId("platform", "PlatformActivationView");

        // Right-to-left languages mirror the layout, so start and end placements in the children,
        // such as the toolbar's close icon, swap sides.
        if (FunLanguageUtils.isLTR()) {
            setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } else {
            setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        initView(context,new FPPageConfig.Builder().build());
    }

    /**
     * pageConfig supplies the background color, title, message and both button labels;
     * getWholePageColor must be a string Color.parseColor accepts, or parsing throws
     * IllegalArgumentException.
     */
    public SecConfirmationView(Context context, FPPageConfig pageConfig) {
        super(context);
        funSizeAdapter = FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT);
        if (configuration == null) {
            configuration = FunSdk.getActivity().getResources().getConfiguration();
        }
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            super.setAxureSize(750, 1334);
        } else {
            super.setAxureSize(1334, 750);
        }
        setGroupAndViewId("platform", "PlatformActivationView");

        if (FunLanguageUtils.isLTR()) {
            setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } else {
            setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        initView(context,pageConfig);
    }

    /**
     * Runs last in each constructor, after the design canvas and layout direction are set, and
     * adds the whole view tree in one pass.
     */
    private void initView(Context context, FPPageConfig pageConfig) {
        setBackgroundColor(Color.parseColor(pageConfig.getWholePageColor()));
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout linearLayout = new LinearLayout(getContext());
        // The card is 600 design units wide and as tall as its content, and a RelativeLayout rule
        // centers it.
        RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(600), ViewGroup.LayoutParams.WRAP_CONTENT);
        cardParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        linearLayout.setLayoutParams(cardParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(getSizeAdapter().realSize(30), getSizeAdapter().realSize(30), getSizeAdapter().realSize(30), getSizeAdapter().realSize(30));
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);

        GradientDrawable linearLayoutDrawable = new GradientDrawable();
        linearLayoutDrawable.setShape(GradientDrawable.RECTANGLE);
        linearLayoutDrawable.setCornerRadius(getSizeAdapter().realSize(30F));
        linearLayoutDrawable.setColor(Color.parseColor("#FFFFFF"));

        linearLayout.setBackground(linearLayoutDrawable);
        addView(linearLayout);

        // Closing from the toolbar skips the listener, so neither onCancel nor onNext fires on
        // that path.
        ToolbarView headView = new ToolbarView(getContext(), pageConfig.getTitle(), funSizeAdapter, false);
        headView.setId(FunResUtil.generateViewId());
        headView.setOnClosedListener((view) -> {
            closeCurrentView();
        });
        linearLayout.addView(headView);

        TextView textView = new TextView(context);
        textView.setText(pageConfig.getPageContent());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(28f));
        textView.setTextColor(Color.parseColor("#FF303030"));
        linearLayout.addView(textView);

        LinearLayout twoButLl = new LinearLayout(getContext());
        // The button row is 100 units tall with 40 units above it, and each button inside it is 80
        // units tall.
        LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(100));
        llParam.topMargin = (int) funSizeAdapter.realSizeF(40f);
        twoButLl.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.addView(twoButLl, llParam);

        GradientDrawable cancelDrawable = new GradientDrawable();
        cancelDrawable.setShape(GradientDrawable.RECTANGLE);
        cancelDrawable.setCornerRadius(funSizeAdapter.realSize(15));
        cancelDrawable.setColor(Color.parseColor("#FFFFFF"));
        cancelDrawable.setStroke(funSizeAdapter.realSize(1), Color.parseColor("#FFF2F2F2"));

        Button cancelBut = new Button(context);
        cancelBut.setText(pageConfig.getBtnOnetext());
        cancelBut.setTextColor(Color.parseColor("#FFFE6917"));
        LinearLayout.LayoutParams cancelButParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, funSizeAdapter.realSize(80));
        cancelButParam.weight = 1.0f;
        cancelBut.setBackground(cancelDrawable);
        twoButLl.addView(cancelBut, cancelButParam);
        // The listener runs before closeCurrentView, so it is called while the view is still
        // shown; with no listener the tap just closes.
        cancelBut.setOnClickListener(v -> {
            if(onSecConfirmationListener!=null){
                onSecConfirmationListener.onCancel();
            }
            closeCurrentView();
        });


        GradientDrawable nextDrawable = new GradientDrawable();
        nextDrawable.setShape(GradientDrawable.RECTANGLE);
        nextDrawable.setCornerRadius(funSizeAdapter.realSize(15));
        nextDrawable.setColor(Color.parseColor("#FFFE6917"));
        nextDrawable.setStroke(-1, Color.parseColor("#FF000000"));

        Button nextBut = new Button(context);
        LinearLayout.LayoutParams nextButParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, funSizeAdapter.realSize(80));
        // Both buttons use WRAP_CONTENT with weight 1, so after their text widths and this 20-unit
        // start margin are taken, the row's leftover width is split equally between them.
        nextButParam.weight = 1.0f;
        nextButParam.setMarginStart(funSizeAdapter.realSize(20));
        nextBut.setText(pageConfig.getBtnTwotext());
        nextBut.setTextColor(Color.parseColor("#FFFFFFFF"));
        nextBut.setTypeface(Typeface.DEFAULT_BOLD);
        nextBut.setBackground(nextDrawable);
        twoButLl.addView(nextBut, nextButParam);
        // Same order as the first button: report onNext, then close.
        nextBut.setOnClickListener(v -> {
            if(onSecConfirmationListener!=null){
                onSecConfirmationListener.onNext();
            }
            closeCurrentView();
        });
    }

    /**
     * Replaces any earlier listener; passing null makes both buttons only close the view.
     */
    public void setOnSecConfirmationListener(OnSecConfirmationListener listener) {
        this.onSecConfirmationListener = listener;
    }


    /**
     * One callback per button, called on each tap just before the view closes.
     */
    public interface OnSecConfirmationListener {
        void onCancel();

        void onNext();
    }


}
