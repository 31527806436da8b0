/*
 * Dialog whose content is a PermissionGuideView built from the permission set and the isClosed
 * flag. The view's main button is forwarded to clickListener, and its close button dismisses the
 * dialog and then calls cancelListener. Both listeners are read at click time, so they can be set
 * before or after show.
 */
package com.obterex.sdk.fpx.permission;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;
import com.obterex.sdk.fpx.permission.layout.PermissionGuideView;

import java.util.Set;

public class PermissionDialog extends Dialog {

    Set<PermissionInfo> permissionInfoList;

    boolean isClosed;

    PermissionGuideView view;

    private View.OnClickListener clickListener;
    private View.OnClickListener cancelListener;

    public PermissionDialog(Context context, Set<PermissionInfo> permissionInfoList, boolean isClosed) {
        super(context);
        this.permissionInfoList = permissionInfoList;
        this.isClosed = isClosed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view only exists after onCreate, so a refresh call before the dialog is first shown
        // does nothing.
        view = new PermissionGuideView(getContext());
        setContentView(view.create(permissionInfoList,isClosed));

        // The main button does not dismiss the dialog, so the caller's listener has to close it.
        view.setButtonClickListener(view -> {
            if(clickListener !=null)
                clickListener.onClick(view);
        });
        view.setClosedClickListener(view -> {
            // The dialog is dismissed before cancelListener runs, so the listener sees it already
            // closed.
            dismiss();
            if(cancelListener !=null)
                cancelListener.onClick(view);
        });

    }


    public void setClickListener(View.OnClickListener clickListener){
        this.clickListener = clickListener;
    }
    public void setCancelClickListener(View.OnClickListener clickListener){
        this.cancelListener = clickListener;
    }
    public void refresh(Set<PermissionInfo> info){
        if(view !=null)
            view.refresh(info);
    }
}
