package com.obterex.example;

import android.app.Application;

import com.obterex.sdk.fpx.core.FPX;

/**
 * The game's Application: it attaches the SDK.
 */
public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FPX.attach(this, this);
    }
}
