package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.img_loader.ImgLoader;

/**
 * The pages' main button: its text on the button image. setOnButtonClickListener puts it in a
 * running state (the pale button image; further taps are ignored) before calling the listener, until
 * stop(). A plain setOnClickListener has no running state.
 */
public class ButtonView extends TextView {
    private boolean running;

    public ButtonView(Context context, String text, FunSizeAdapter funSizeAdapter) {
        super(context);
        setText(text);
        setGravity(Gravity.CENTER);
        setSingleLine();
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextColor(Color.parseColor(Constant.color.COLOR_WHITE));
        setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(30));
        ImgLoader.load(Constant.image.IMG_BUTTON).asDrawable().into(this);
    }

    public void setOnButtonClickListener(OnClickListener listener) {
        setOnClickListener(v -> {
            if (running) {
                return;
            }
            running = true;
            ImgLoader.load(Constant.image.IMG_BUTTON_FALSE).asDrawable().into(this);
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }

    /**
     * Ends the running state; nothing happens when it is not running.
     */
    public void stop() {
        if (running) {
            running = false;
            ImgLoader.load(Constant.image.IMG_BUTTON).asDrawable().into(this);
        }
    }
}
