/*
 * Dialog built on PermissionSettingGuideView for permissions that still have to be granted from
 * the app settings screen. Its setting button goes to clickListener, and its close button only
 * dismisses the dialog. Content is created in onCreate, and refresh only has an effect after that.
 */
package com.obterex.sdk.fpx.permission;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;
import com.obterex.sdk.fpx.permission.layout.PermissionSettingGuideView;

import java.util.Set;

public class PermissionNextDialog extends Dialog {

    Set<PermissionInfo> permissionInfoList;

    boolean isClosed;

    PermissionSettingGuideView view;

    private View.OnClickListener clickListener;


    public PermissionNextDialog(Context context, Set<PermissionInfo> permissionInfoList, boolean isClosed) {
        super(context);
        this.permissionInfoList = permissionInfoList;
        this.isClosed = isClosed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = new PermissionSettingGuideView(getContext());
        setContentView(view.create(permissionInfoList,isClosed));

        view.setSettingClickListener(view -> {
            if(clickListener !=null)
                clickListener.onClick(view);
        });
        // Closing calls no listener, so anyone waiting for completion depends on other paths, such
        // as the resume check in the caller.
        view.setClosedClickListener(view -> dismiss());

    }


    public void setClickListener(View.OnClickListener clickListener){
        this.clickListener = clickListener;
    }

    public void refresh(Set<PermissionInfo> info){
        if(view !=null)
            view.refresh(info);
    }

}
