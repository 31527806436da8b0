/*
 * Shows, inside a white vertical container, one recycler row per login type that the config allows
 * binding, each with the current user's bound display name. Row clicks are routed to an
 * AccountManagerListener: email and phone also log a user-center click, and other types go through
 * only if SocialFactory supports them. A bind-success event rebuilds the rows. The listener is
 * registered once in the constructor and unregistered on detach, so a view that is detached and
 * then re-attached no longer refreshes.
 */
package com.obterex.sdk.account.view.user_center;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.notify.EventHandler;
import com.obterex.sdk.account.social.SocialFactory;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.account.view.user_center.item.AccountAdapter;
import com.obterex.sdk.account.view.user_center.item.AccountData;

import java.util.ArrayList;
import java.util.List;

public class AccoutManagerView extends RelativeLayout {

  private RecyclerView                  rvAccount;

  private AccountAdapter                accountAdapter;

  /**
   * One list instance is reused for every refresh: it is cleared, refilled and handed to the
   * adapter each time.
   */
  private List<AccountData>             accountList = new ArrayList<>();

  private FunSizeAdapter                funSizeAdapter = FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT);

  private AccountManagerListener        accountManagerListener;

  private FPUser mUser;

  /**
   * Kept in a field so that the same listener instance can be passed to EventHandler.unregister on
   * detach.
   */
  private EventHandler.OnEventListener bindListener;

  /**
   * initView must run before refreshBindInfo, because refreshBindInfo calls
   * accountAdapter.updateList and the adapter is created in initView. mUser is read only inside
   * the row-click callback, so assigning it after initView is enough.
   */
  public AccoutManagerView(Context context,FPUser user) {
    super(context);
    initView(context);
    mUser = user;
    registerEventHandler();
    refreshBindInfo();
  }

  private void initView(Context context) {
    LinearLayout rootLayout = new LinearLayout(getContext());
    LayoutParams mainParams = new LayoutParams(
        LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT);
    rootLayout.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
    rootLayout.setOrientation(LinearLayout.VERTICAL);
    addView(rootLayout, mainParams);

    rvAccount = new RecyclerView(context);
    LayoutParams recyclerParams = new LayoutParams(
        LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT);
    // Clicks do nothing while no listener is set. The fpUid sent with the email and phone click
    // logs comes from the user passed to the constructor.
    accountAdapter = new AccountAdapter(FunSdk.getActivity(), accountData -> {
      if(accountManagerListener != null){
        if(accountData.loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL){
          accountManagerListener.openEmail();
          BIUtils.clickUserCenter("email",String.valueOf(mUser.fpUid));
        }else if(accountData.loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE){
          accountManagerListener.openPhone();
          BIUtils.clickUserCenter("phone_number",String.valueOf(mUser.fpUid));
        }else {
          if(SocialFactory.support(accountData.loginType)){
            accountManagerListener.onClickSocial(accountData.loginType);
          }
        }
      }
    });
    rvAccount.setAdapter(accountAdapter);
    rvAccount.setLayoutManager(new LinearLayoutManager(context,RecyclerView.VERTICAL,false));
    rootLayout.addView(rvAccount, recyclerParams);
  }

  private void registerEventHandler() {
    // Rebuilds the rows whenever a bind succeeds, so a newly bound name shows without reopening
    // the view; the listener is dropped when the view is closed (removed from the window).
    EventHandler.register(bindListener = localEvent -> {
      if(localEvent.tag().equals("EVENT_BIND_ACTION_SUCCESS")){
        refreshBindInfo();
      }
    });
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    EventHandler.unregister(bindListener);
  }

  /**
   * Builds one row per entry of bindSupportTypeList, in that order, reading bind info from
   * AccountManager's current user rather than mUser. An unbound type gets an empty name: with
   * [EMAIL, PHONE] and only email bound, the phone row shows "". Neither the config nor the
   * current user is null-checked here.
   */
  private void refreshBindInfo() {
    List<ConstantInternal.LoginType> loginTypeList = ConfigManager.getInstance().getConfig().bindSupportTypeList;
    accountList.clear();
    for (ConstantInternal.LoginType loginType : loginTypeList) {
      FPUser.BindInfo bindInfo = AccountManager.getInstance().getFpUser().getBindInfo(loginType);
      AccountData accountData = new AccountData(loginType, bindInfo != null ? bindInfo.displayName : "");
      accountList.add(accountData);
    }
    accountAdapter.updateList(accountList);
  }

  /**
   * May be called after construction; rows clicked before this is set are ignored.
   */
  public void setViewListener(AccountManagerListener accountManagerListener) {
    this.accountManagerListener = accountManagerListener;
  }

  public interface AccountManagerListener{
    void openPhone();
    void openEmail();

    void onClickSocial(ConstantInternal.LoginType loginType);
  }
}
