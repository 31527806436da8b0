/*
 * Builds a centered, rounded white card that binds an email (type 1), verifies the bound email
 * before a switch (type 2), or enters the new email of a switch (type 3). The card holds an email
 * field, a six-digit code field beside a get-code label, and a next button. The view gathers input
 * and hands it to an OnViewListener through onGetCode and onNext. The host then drives the
 * get-code label with startCountDown, refreshCountDownText and stopCountDown, and calls
 * stopButtonAnimation to end the button's animation. If the config is missing, no children are
 * built, so every public method null-checks the views it touches.
 */
package com.obterex.sdk.account.view.user_center;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunTvUtil;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.account.view.widget.OnToolbarListener;
import com.obterex.sdk.account.view.widget.ShadowViewCard3;
import com.obterex.sdk.account.view.widget.ToolbarView;

public class BindEmailView extends RelativeLayout {

  /**
   * The page types set the title, the tip, the button label and whether the email is editable.
   * Type 2 shows the bound email read-only and skips format checks, while types 1 and 3 require a
   * typed, valid address.
   */
  public  static final int TYPE_BIND_ACTION = 1;
  public  static final int TYPE_CHANGE_BIND_ACTION = 2;
  public  static final int TYPE_NEW_BIND_ACTION = 3;
  /**
   * All sizes below are design units converted through this adapter, so the layout scales from one
   * reference size.
   */
  FunSizeAdapter    funSizeAdapter = FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT);
  private final int pageType;
  private OnViewListener listener;
  private EditText       emailEdit;
  private TextView       sendCodeTxt;
  private ButtonView     nextBtn;

  /**
   * info is read only for TYPE_CHANGE_BIND_ACTION and must then be non-null. When the config is
   * null, the constructor returns before initView, leaving emailEdit, sendCodeTxt and nextBtn
   * null.
   */
  public BindEmailView(Context context, int type, FPUser.BindInfo info) {
    super(context);
    pageType = type;
    if(ConfigManager.getInstance().getConfig() == null){
      return;
    }
    initView(info);
  }

  private void initView(FPUser.BindInfo info) {
    RelativeLayout mainLayout = new RelativeLayout(getContext());
    LayoutParams mainParams = new LayoutParams(funSizeAdapter.realSize(640), funSizeAdapter.realSize(473));
    mainParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    addView(mainLayout, mainParams);

    GradientDrawable rootDrawable = new GradientDrawable();
    rootDrawable.setShape(GradientDrawable.RECTANGLE);
    rootDrawable.setCornerRadius(funSizeAdapter.realSize(30));
    rootDrawable.setColor(Color.parseColor("#FFFFFFFF"));
    mainLayout.setBackground(rootDrawable);

    // Only type 1 gets the plain bind title; types 2 and 3 both show the switch title.
    String title = pageType == TYPE_BIND_ACTION ? FunResUtil.getString("fp_account_ui__bind_email") : FunResUtil.getString("fp_account_ui__switch_bind_email");
    ToolbarView toolbarView = new ToolbarView(getContext(), title, funSizeAdapter, false);
    toolbarView.setId(FunResUtil.generateViewId());
    toolbarView.setOnClosedListener(v -> {
      if(listener != null){
        listener.onToolbarClosed();
      }
    });
    mainLayout.addView(toolbarView);

    TextView tipsTxt = new TextView(getContext());
    int tipId = FunResUtil.generateViewId();
    tipsTxt.setId(tipId);
    LayoutParams tipParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    tipParams.addRule(RelativeLayout.BELOW, toolbarView.getId());
    tipParams.setMarginStart(funSizeAdapter.realSize(40));
    // Type 1 keeps an empty tip, so the tip view takes no visible height and the email card sits
    // just below the toolbar.
    String tipStr = "";
    if(pageType == TYPE_NEW_BIND_ACTION){
      tipStr = FunResUtil.getString("fp_account_ui__bind_email_new_confirm");
    }else if (pageType == TYPE_CHANGE_BIND_ACTION){
      tipStr = FunResUtil.getString("fp_account_ui__bind_email_confirm");
    }
    tipsTxt.setText(tipStr);
    tipsTxt.setTextColor(Color.parseColor("#FF999999"));
    tipsTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(24));
    mainLayout.addView(tipsTxt, tipParams);

    ShadowViewCard3 emailCard = new ShadowViewCard3(getContext());
    emailCard.setId(FunResUtil.generateViewId());
    LayoutParams emailCardParams = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80));
    emailCardParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    emailCardParams.addRule(RelativeLayout.BELOW, tipId);
    emailCardParams.setMarginStart(funSizeAdapter.realSize(40));
    emailCardParams.setMarginEnd(funSizeAdapter.realSize(40));
    emailCardParams.topMargin = funSizeAdapter.realSize(15);
    mainLayout.addView(emailCard, emailCardParams);

    emailEdit = new EditText(getContext());
    emailEdit.setBackground(null);
    emailEdit.setSingleLine(true);
    emailEdit.setMaxLines(1);
    emailEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(30));
    emailEdit.setHint(FunResUtil.getString("fp_account_ui__please_input_email"));
    emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    emailEdit.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN);
    emailEdit.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
    emailEdit.setTextColor(Color.parseColor("#FF001111"));
    emailEdit.setHintTextColor(Color.parseColor("#FF999999"));
    LayoutParams editParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    editParams.setMargins(funSizeAdapter.realSize(20),0,funSizeAdapter.realSize(20),0);
    emailCard.addView(emailEdit, editParams);

    ShadowViewCard3 codeCard = new ShadowViewCard3(getContext());
    codeCard.setId(FunResUtil.generateViewId());
    LayoutParams codeCardParams = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80));
    codeCardParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    codeCardParams.addRule(RelativeLayout.BELOW, emailCard.getId());
    codeCardParams.topMargin = funSizeAdapter.realSize(20);
    codeCardParams.setMarginStart(funSizeAdapter.realSize(40));
    codeCardParams.setMarginEnd(funSizeAdapter.realSize(40));
    mainLayout.addView(codeCard, codeCardParams);

    EditText codeEdit = new EditText(getContext());
    codeEdit.setId(FunResUtil.generateViewId());
    codeEdit.setBackground(null);
    codeEdit.setSingleLine(true);
    codeEdit.setMaxLines(1);
    codeEdit.setPadding(funSizeAdapter.realSize(20),0,funSizeAdapter.realSize(20),0);
    codeEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(30));
    codeEdit.setHint(FunResUtil.getString("fp_account_ui__input_verify_code"));
    codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
    codeEdit.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN);
    // Caps the code at six characters, which matches the exact-length check that turns the button
    // text white.
    codeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
    codeEdit.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
    codeEdit.setTextColor(Color.parseColor("#FF001111"));
    codeEdit.setHintTextColor(Color.parseColor("#FF999999"));
    // In design units the row inside the code card is 330 for the code field, 20 + 1 + 20 for the
    // divider and its margins, and 160 for the label, 531 in total, which fits the card's 640 - 2
    // × 40 = 560 width.
    LayoutParams codeEditParams = new LayoutParams(funSizeAdapter.realSize(330), LayoutParams.MATCH_PARENT);
    codeCard.addView(codeEdit, codeEditParams);

    View lineView = new View(getContext());
    lineView.setId(FunResUtil.generateViewId());
    lineView.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
    LayoutParams lineParams = new LayoutParams(funSizeAdapter.realSize(1), LayoutParams.MATCH_PARENT);
    lineParams.addRule(RelativeLayout.END_OF, codeEdit.getId());
    lineParams.setMargins(funSizeAdapter.realSize(20),funSizeAdapter.realSize(25),funSizeAdapter.realSize(20),funSizeAdapter.realSize(25));
    codeCard.addView(lineView, lineParams);

    sendCodeTxt = new TextView(getContext());
    sendCodeTxt.setId(FunResUtil.generateViewId());
    sendCodeTxt.setTextColor(Color.parseColor("#FFFE6917"));
    sendCodeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(30));
    sendCodeTxt.setGravity(Gravity.CENTER);
    LayoutParams getCodeParams = new LayoutParams(funSizeAdapter.realSize(160), funSizeAdapter.realSize(80));
    getCodeParams.addRule(RelativeLayout.END_OF, lineView.getId());
    getCodeParams.addRule(RelativeLayout.CENTER_VERTICAL);
    codeCard.addView(sendCodeTxt, getCodeParams);
    // Fits the get-code label into the 160 × 80 box; stopCountDown and refreshCountDownText reuse
    // this box from the label's layout params.
    FunTvUtil.autoFitMoreLine(sendCodeTxt,FunResUtil.getString("fp_account_ui__get_code"),getCodeParams.width,getCodeParams.height);

    nextBtn = new ButtonView(getContext(), FunResUtil.getString("fp_account_ui__confirm_bind"), funSizeAdapter);
    nextBtn.setId(FunResUtil.generateViewId());
    nextBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(32));
    nextBtn.setTextColor(Color.parseColor("#FFFFAD80"));
    LayoutParams nextBtnParams = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80));
    nextBtnParams.addRule(RelativeLayout.BELOW, codeCard.getId());
    nextBtnParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    nextBtnParams.setMarginStart(funSizeAdapter.realSize(40));
    nextBtnParams.setMarginEnd(funSizeAdapter.realSize(40));
    nextBtnParams.topMargin = funSizeAdapter.realSize(40);
    mainLayout.addView(nextBtn, nextBtnParams);

    if(pageType == TYPE_BIND_ACTION){
      nextBtn.setText(FunResUtil.getString("fp_account_ui__confirm_bind"));
    }else if(pageType == TYPE_CHANGE_BIND_ACTION){
      // For a switch, the bound address is shown grey and disabled, so the user can only request a
      // code for it.
      emailEdit.setText(info.displayName);
      emailEdit.setTextColor(Color.parseColor("#FF999999"));
      emailEdit.setEnabled(false);
      nextBtn.setText(FunResUtil.getString("fp_account_ui__next_step"));
    }else {
      nextBtn.setText(FunResUtil.getString("fp_account_ui__confirm"));
    }

    codeEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable editable) {
        // Only the colour changes: the text turns white at exactly six digits and goes back to
        // light orange below six. The button stays clickable either way.
        nextBtn.setTextColor(Color.parseColor(editable.length() == 6 ? "#FFFFFFFF" : "#FFFFAD80"));
      }
    });

    // Passes the raw email and code to the listener without checking their format or length;
    // validation on this path is left to the listener.
    nextBtn.setOnButtonClickListener(view -> {
      if(listener != null) {
        listener.onNext(pageType, emailEdit.getText().toString(), codeEdit.getText().toString());
      }
    });

    sendCodeTxt.setOnClickListener(view -> {
      // A rapid repeat tap is dropped and also stops the next button's animation.
      if(FPClickUtils.isFastClick()){
        stopButtonAnimation();
        return;
      }
      // The format check is skipped for type 2, whose email field is pre-filled and disabled.
      if(pageType != TYPE_CHANGE_BIND_ACTION && !emailValid(emailEdit)){
        FPToast.show(FunResUtil.getString("fp_account_ui__email_format_error_toast"), false);
        return;
      }
      if(listener != null) {
        listener.onGetCode(pageType,emailEdit.getText().toString());
      }
    });

  }


  // Remove the get-code click handler while the countdown runs
  public void startCountDown() {
    if (sendCodeTxt != null) {
      sendCodeTxt.setOnClickListener(null);
    }
  }

  /**
   * Restores the get-code label and installs a new click handler. Unlike the handler set in
   * initView, this one has no fast-click check, so only the format check and the listener call
   * remain.
   */
  public void stopCountDown() {
    if (sendCodeTxt != null) {
      FunTvUtil.autoFitMoreLine(sendCodeTxt, FunResUtil.getString("fp_account_ui__get_code"), sendCodeTxt.getLayoutParams().width, sendCodeTxt.getLayoutParams().height);
      sendCodeTxt.setOnClickListener(view -> {
        if(pageType != TYPE_CHANGE_BIND_ACTION && !emailValid(emailEdit)){
          FPToast.show(FunResUtil.getString("fp_account_ui__email_format_error_toast"), false);
          return;
        }
        if(listener != null) {
          listener.onGetCode(pageType,emailEdit.getText().toString());
        }
      });
    }
  }

  /**
   * The caller supplies the whole label text for each tick, and it is fitted into the label's box.
   */
  public void refreshCountDownText(String result) {
    if (sendCodeTxt != null) {
      FunTvUtil.autoFitMoreLine(sendCodeTxt, result, sendCodeTxt.getLayoutParams().width, sendCodeTxt.getLayoutParams().height);
    }
  }

  /**
   * HIDE_NOT_ALWAYS asks the input method to hide the keyboard unless it was explicitly forced
   * open. A null InputMethodManager is skipped.
   */
  private void hideKeyBoard(View view) {
    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    if(imm != null){
      imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }

  /**
   * Safe to call before or without initView; the null check covers the case where the config was
   * missing.
   */
  public void stopButtonAnimation() {
    if(nextBtn != null) {
      nextBtn.stop();
    }
  }

  private boolean emailValid(EditText emailEdit) {
    return !emailEdit.getText().toString().isEmpty() &&
        emailEdit.getText().toString().matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
  }

  public void setOnViewListener(OnViewListener listener) {
    this.listener = listener;
  }

  /**
   * Besides onNext and onGetCode, listeners also get the toolbar close callback from
   * OnToolbarListener.
   */
  public interface OnViewListener extends OnToolbarListener {
    void onNext(int pageType, String emailStr, String codeStr);
    void onGetCode(int pageType, String emailStr);
  }
}
