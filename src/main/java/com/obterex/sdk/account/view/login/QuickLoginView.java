/*
 * Builds a quick-login panel from a list of past logins: a toolbar, a rounded scroll box holding
 * at most two history rows, an enter-game button and an other-login link, all reporting to an
 * OnViewListener set after construction. Rows come from createCell, which reads the shared
 * imageClosePath field when it runs to decide whether the row's right icon opens the full-history
 * popup or asks to delete the row, so callers set that field just before each call. When more than
 * two entries exist, only the first visible row gets the arrow, and its popup lists every entry
 * with delete icons. A confirmed delete notifies the listener, drops the entry from the shared
 * list and rebuilds the visible rows by the same rules.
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.account.bean.LoginHistory;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.presenter.FPCommView;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.account.view.widget.OnToolbarListener;
import com.obterex.sdk.account.view.widget.SecConfirmationView;
import com.obterex.sdk.account.view.widget.ToolbarViewNew;
import com.obterex.sdk.img_loader.ImgLoader;

import java.util.List;

public class QuickLoginView extends FPCommView {

    private LinearLayout llCell;
    private OnViewListener onViewListener;

    /**
     * Image view of the row that carries the down arrow; createCell records it and dismissPW
     * reloads the arrow image into it.
     */
    private ImageView arrowView;

    /**
     * Icon path the next createCell call puts on the row's right side; the down-arrow path marks
     * the popup opener and any other value a delete button, so init, deleteAccount and
     * getLoginListView set it around each row they build.
     */
    private String imageClosePath = "android_asset://fp_res/fp__close.png"; //默认为close
    FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT);
    /**
     * Same list object the constructor passes to init, so removals made by deleteAccount are also
     * seen by the enter-game button's click handler and by any popup built afterwards.
     */
    private List<LoginHistory> histories;

    public QuickLoginView(Context context, List<LoginHistory> loginHistories) {
        super(context);
        this.histories = loginHistories;
        // The histories field is stored before init runs, because click handlers created in init
        // later call deleteAccount and getLoginListView, which read the field rather than the
        // parameter.
        init(context, loginHistories);
    }

    public void init(Context context, List<LoginHistory> loginHistories) {

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        //标题
        ToolbarViewNew toolbarView = new ToolbarViewNew(context, funSizeAdapter, false);
        toolbarView.setId(FunResUtil.generateViewId());
        // Notifies the listener, then logs a close_page event with the current user's fpUid, or
        // "0" when AccountManager has no user.
        toolbarView.setOnClosedListener(v -> {
            if (onViewListener != null) {
                onViewListener.onToolbarClosed();
            }

            BIUtils.showSwitchAccountViewClick(AccountManager.getInstance().getFpUser() != null ? String.valueOf(AccountManager.getInstance().getFpUser().fpUid) : "0", "close_page");
        });
        this.addView(toolbarView);

        // Rounded, bordered box below the toolbar; it wraps its content, so two rows of 140 plus a
        // 20 top margin each make it about 320 scaled units tall.
        ScrollView historyScroll = new ScrollView(getContext());
        historyScroll.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(funSizeAdapter.realSize(40), 0, funSizeAdapter.realSize(40), funSizeAdapter.realSize(25));
        layoutParams.addRule(RelativeLayout.BELOW, toolbarView.getId());

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(funSizeAdapter.realSize(20));
        gradientDrawable.setStroke(1, Color.parseColor("#FFF2F2F2"));
        gradientDrawable.setColor(Color.parseColor("#FFFFFFFF"));
        historyScroll.setBackground(gradientDrawable);

        llCell = new LinearLayout(getContext());
        llCell.setId(FunResUtil.generateViewId());
        llCell.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams cellListParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llCell.setLayoutParams(cellListParams);


        historyScroll.addView(llCell);
        addView(historyScroll, layoutParams);

        // With three or more entries only entries 0 and 1 are shown: entry 0 is built with the
        // down arrow and the path is set back to close right after, so entry 1 gets a delete icon.
        // With two or fewer, every entry is shown with the default close icon, and an empty list
        // shows no rows.
        if (loginHistories.size() > 2) {
            for (int i = 0; i < 2; i++) {
                if (i == 0) imageClosePath = "android_asset://fp_res/fp__down_new.png";

                llCell.addView(createCell(loginHistories.get(i)));
                imageClosePath = "android_asset://fp_res/fp__close.png";
            }
        } else {

            for (int i = 0; i < loginHistories.size(); i++) {
                llCell.addView(createCell(loginHistories.get(i)));
            }
        }


        ButtonView btnEnterGame = new ButtonView(context, FunResUtil.getString("fp_account_ui__enter_game"), funSizeAdapter);

        btnEnterGame.setId(FunResUtil.generateViewId());

        btnEnterGame.setTextColor(Color.parseColor("#FFFFFFFF"));

        // Enter-game button, 80 scaled units tall, placed below the history box with 60-unit side
        // margins.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80));
        params.addRule(RelativeLayout.BELOW, historyScroll.getId());
        params.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(15), funSizeAdapter.realSize(60), 0);
        addView(btnEnterGame, params);

        // Logs in with whatever entry is first in the list at click time, which can change after a
        // deletion; with every entry deleted there is none to log in with.
        btnEnterGame.setOnClickListener(v -> {
            if (onViewListener != null && !loginHistories.isEmpty()) {
                onViewListener.onSelectLogin(loginHistories.get(0));
            }
        });

        TextView otherLogin = new TextView(getContext());
        otherLogin.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams otherLoginParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        otherLogin.setGravity(Gravity.CENTER);
        otherLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(30));
        otherLogin.setTextColor(Color.parseColor("#FFFE6918"));

        otherLoginParams.setMargins(funSizeAdapter.realSize(184), funSizeAdapter.realSize(28), 0, funSizeAdapter.realSize(27));
        otherLoginParams.addRule(RelativeLayout.BELOW, btnEnterGame.getId());
        otherLoginParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        otherLogin.setText(FunResUtil.getString("fp_account_ui__other_login"));
        otherLogin.getPaint().setAntiAlias(true);
        addView(otherLogin, otherLoginParams);
        // dismissPW checks for null, so this handler also works when no popup was ever opened.
        otherLogin.setOnClickListener(v -> {
            dismissPW();
            if (onViewListener != null) {
                onViewListener.onNewAccount();
            }
        });
    }

    /**
     * Builds one history row. Its right icon either opens the full-list popup (down arrow) or asks
     * to delete the row (close), depending on imageClosePath at build time.
     */
    private View createCell(LoginHistory itemData) {

        // Each row is 140 scaled units tall with a 20 top margin; the name and time texts use
        // fixed dip sizes rather than realSize.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(funSizeAdapter.realSize(20));
        gradientDrawable.setColor(Color.parseColor("#FFFFFFFF"));

        RelativeLayout group = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(140));
        relativeLayoutParams.setMargins(0, funSizeAdapter.realSize(20), 0, 0);
        group.setLayoutParams(relativeLayoutParams);
        group.setBackground(gradientDrawable);

        ImageView imageView = new ImageView(getContext());
        imageView.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                funSizeAdapter.realSize(100), funSizeAdapter.realSize(100));
        params.addRule(RelativeLayout.CENTER_VERTICAL);

        params.setMarginStart(funSizeAdapter.realSize(38));

        // The left icon is taken from the login type of the entry.
        ImgLoader.load(itemData.type.icon).into(imageView);

        group.addView(imageView, params);

        TextView textView = new TextView(getContext());
        textView.setId(FunResUtil.generateViewId());
        textView.setTextColor(Color.parseColor("#FF001111"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setText(itemData.name);

        RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameParams.addRule(RelativeLayout.END_OF, imageView.getId());
        nameParams.addRule(RelativeLayout.ALIGN_TOP, imageView.getId());
        nameParams.setMarginStart(funSizeAdapter.realSize(25));
        group.addView(textView, nameParams);

        ImageView historyIcon = new ImageView(getContext());
        RelativeLayout.LayoutParams historyIconParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(22), funSizeAdapter.realSize(20));
        historyIcon.setId(FunResUtil.generateViewId());
        historyIconParams.topMargin = funSizeAdapter.realSize(30);
        historyIconParams.addRule(RelativeLayout.BELOW, textView.getId());
        historyIconParams.addRule(RelativeLayout.ALIGN_START, textView.getId());
        group.addView(historyIcon, historyIconParams);

        //加载历史本地图标
        ImgLoader.load("android_asset://fp_res/fp__history_icon.png").asDrawable().into(historyIcon);

        TextView timeView = new TextView(getContext());
        timeView.setTextColor(Color.parseColor("#FF999999"));
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        timeView.setText(itemData.formatTime());


        RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        timeParams.addRule(RelativeLayout.BELOW, textView.getId());
        timeParams.addRule(RelativeLayout.RIGHT_OF, historyIcon.getId());
        timeParams.topMargin = funSizeAdapter.realSize(22);
        timeParams.leftMargin = funSizeAdapter.realSize(10);
        group.addView(timeView, timeParams);


        RelativeLayout frameLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(
                funSizeAdapter.realSize(41), funSizeAdapter.realSize(41));
        frameParams.addRule(RelativeLayout.CENTER_VERTICAL);
        frameParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        frameParams.setMarginEnd(funSizeAdapter.realSize(30));


        ImageView img = new ImageView(getContext());
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.addView(img, imgParams);

        //关闭按钮
        ImgLoader.load(imageClosePath).into(img);

        // Records which image view holds the arrow so dismissPW can reload it; when two or fewer
        // entries are shown no row sets it.
        if (imageClosePath.equals("android_asset://fp_res/fp__down_new.png")) arrowView = img;

        // The tag keeps the path chosen now, because the click handler runs later, after
        // imageClosePath has been set back to close.
        frameLayout.setTag(imageClosePath);

        group.addView(frameLayout, frameParams);


        frameLayout.setOnClickListener(v -> ThreadUtil.runOnUI(() -> {

            // An arrow tag opens the full list anchored at this row with the row's measured width;
            // any other tag opens a delete confirmation.
            if (frameLayout.getTag().equals("android_asset://fp_res/fp__down_new.png"))
                showHistoryPop(group, group.getMeasuredWidth());
            else {
                SecConfirmationView secConfirmationView = new SecConfirmationView(FunSdk.getActivity());
                secConfirmationView.setOnSecConfirmationListener(new SecConfirmationView.OnSecConfirmationListener() {
                    @Override
                    public void onNext() {
                        // Order: close any popup, let the listener delete the account by fpUid,
                        // then update the local list and rows. When this row belongs to the popup,
                        // llCell has no such child, so only the rebuild in deleteAccount changes
                        // the visible rows.
                        dismissPW();
                        if (onViewListener != null) {
                            onViewListener.deleteAccount(itemData.fpUid);
                        }
                        deleteAccount(group, itemData);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                // An open popup is closed before the confirmation view is shown, so the two never
                // appear together.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                FunViewManager.showView(secConfirmationView);
            }

        }));

        // Tapping the rest of the row selects its entry: returns early when FPClickUtils reports a
        // fast click, otherwise closes the popup, calls onSelectLogin and logs switch_other_fpuid
        // with the current fpUid or "0".
        group.setOnClickListener(v -> {
            if (FPClickUtils.isFastClick()) return;
            dismissPW();
            if (onViewListener != null) {
                onViewListener.onSelectLogin(itemData);
            }
            BIUtils.showSwitchAccountViewClick(AccountManager.getInstance().getFpUser() != null ? String.valueOf(AccountManager.getInstance().getFpUser().fpUid) : "0", "switch_other_fpuid");
        });
        // The row is tagged with the entry's fpUid as a Long.
        group.setTag(Long.valueOf(itemData.fpUid));

        // Press feedback: the row shrinks to 95% over 200 ms and springs back on release.
        addClickScale(group, 0.95f, 200);

        return group;
    }

    /**
     * Removes the entry from histories and rebuilds llCell, so the split used in init applies
     * again to what is left. Example: with four entries, deleting entry 1 leaves three, so the new
     * entries 0 and 1 are shown and the first again gets the arrow; deleting down to two entries
     * leaves both rows with close icons. Any exception is caught and printed.
     */
    private void deleteAccount(View v, LoginHistory loginHistory) {

        try {
            if (llCell != null && v != null) {
                llCell.removeView(v);
            }
            histories.remove(loginHistory);

            // Every row is rebuilt, so the arrow moves to the new first entry and arrowView points
            // at the freshly built view.
            llCell.removeAllViews();
            if (histories.size() > 2) {
                for (int i = 0; i < 2; i++) {
                    if (i == 0) imageClosePath = "android_asset://fp_res/fp__down_new.png";
                    llCell.addView(createCell(histories.get(i)));
                    imageClosePath = "android_asset://fp_res/fp__close.png";
                }
            } else {
                for (int i = 0; i < histories.size(); i++) {

                    llCell.addView(createCell(histories.get(i)));
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Most recently shown history popup; null until the arrow is first tapped, and replaced on
     * each tap.
     */
    PopupWindow popupWindow;

    /**
     * Does nothing until a popup has been created; after that it dismisses it and reloads the
     * down-arrow image into arrowView.
     */
    private void dismissPW() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            if (arrowView != null) {
                ImgLoader.load("android_asset://fp_res/fp__down_new.png").into(arrowView);
            }
        }
    }

    /**
     * The popup is as wide as the anchor row and 538 scaled units tall; the y offset of minus 170
     * lifts it above the anchor's bottom edge by more than the row's 140 height, so it covers the
     * row it was opened from.
     */
    private void showHistoryPop(View view, int width) {

        View contentView = getLoginListView();

        popupWindow = new PopupWindow(contentView,
                width, funSizeAdapter.realSize(538));

        // Focusable, so the popup takes input focus while it is shown.
        popupWindow.setFocusable(true);
        //显示PopupWindow
        popupWindow.showAsDropDown(view, 0, -funSizeAdapter.realSize(170));

    }

    /**
     * Builds the popup content: a 450-unit scroll list of every history entry, a one-unit divider
     * and a second other-login link with the same behaviour as the one in init.
     */
    private View getLoginListView() {

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setId(FunResUtil.generateViewId());
        //scrollView
        RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(450));
        scrollParams.setMargins(funSizeAdapter.realSize(1), 0, funSizeAdapter.realSize(1), funSizeAdapter.realSize(1));

        linearLayout.addView(scrollView, scrollParams);

        GradientDrawable scrollSh = new GradientDrawable();
        scrollSh.setShape(GradientDrawable.RECTANGLE);
        scrollSh.setCornerRadius(funSizeAdapter.realSize(20));
        scrollSh.setStroke(1, Color.parseColor("#FFF2F2F2"));
        scrollSh.setColor(Color.parseColor("#FFFFFFFF"));
        linearLayout.setBackground(scrollSh);

        LinearLayout cellGroup = new LinearLayout(getContext());
        cellGroup.setId(FunResUtil.generateViewId());
        cellGroup.setOrientation(LinearLayout.VERTICAL);

        scrollView.addView(cellGroup);
        for (int i = 0; i < histories.size(); i++) {
            // Set before every row, so each popup row, including entry 0, gets a delete icon
            // rather than the arrow.
            imageClosePath = "android_asset://fp_res/fp__close.png";
            cellGroup.addView(createCell(histories.get(i)));
        }


        View divider = new View(getContext());
        divider.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1));
        linearLayout.addView(divider, dividerParams);

        TextView otherLogin = new TextView(getContext());
        otherLogin.setId(FunResUtil.generateViewId());

        otherLogin.setGravity(Gravity.CENTER);
        otherLogin.setPadding(0, funSizeAdapter.realSize(28), 0, 0);
        otherLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(30));
        otherLogin.setTextColor(Color.parseColor("#FFFE6918"));
        otherLogin.setText(FunResUtil.getString("fp_account_ui__other_login"));
        otherLogin.getPaint().setAntiAlias(true);
        linearLayout.addView(otherLogin);
        otherLogin.setOnClickListener(v -> {
            dismissPW();
            if (onViewListener != null) {
                onViewListener.onNewAccount();
            }
        });


        return linearLayout;
    }


    /**
     * 添加点击缩放动画
     *
     * @param view     添加动画的view
     * @param scale    缩放倍数
     * @param duration 动画时长 单位：毫秒
     */
    private void addClickScale(View view, float scale, long duration) {
        // The touch listener returns false, so the view's click listener still receives the event.
        // On press the view scales to scale over duration milliseconds, for example 0.95 in 200
        // ms; on release or cancel it scales back to 1.
        if (view == null) return;
        view.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.animate().scaleX(scale).scaleY(scale).setDuration(duration).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.animate().scaleX(1).scaleY(1).setDuration(duration).start();
            }
            return false;
        });
    }

    /**
     * Until this is set, every handler skips its callback, because each one checks for null.
     */
    public void setOnViewListener(OnViewListener onViewListener) {
        this.onViewListener = onViewListener;
    }

    public interface OnViewListener extends OnToolbarListener {
        /**
         * 其他账户登录
         */
        void onNewAccount();

        /**
         * 选择一个账户登录。
         *
         * @param loginHistory 账户
         */
        void onSelectLogin(LoginHistory loginHistory);

        /**
         * Called with the entry's fpUid once the user confirms deletion, before the row is removed
         * locally.
         */
        void deleteAccount(long fpUid);

    }

}
