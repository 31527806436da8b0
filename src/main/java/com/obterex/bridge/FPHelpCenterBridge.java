package com.obterex.bridge;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.fptickets.KGHelpCenter;
import com.unity3d.player.UnityPlayer;

/**
 * Entry points called from Unity. Each logs its arguments and passes the JSON strings on as parsed
 * objects.
 */
public final class FPHelpCenterBridge {

    private static String sGameObjectName;

    /**
     * Results are sent to the game object named here, so set it before init's callback can fire.
     */
    public static void setGameObject(String gameObject) {
        FunLog.i("[FPHelpCenterBridge|from] gameObjectName: {0}", gameObject);
        sGameObjectName = gameObject;
    }

    public static void init(String configJson) {
        FunLog.i("[FPHelpCenterBridge|from] init: {0}", configJson);
        // init runs on the calling thread, while the calls below are posted to the UI thread.
        // Every init result goes to FPSDKHelpCenterCallback as a string.
        KGHelpCenter.Instance().initWithConfig(FunJson.toJObject(configJson), result -> {
            String msgJson = result.toString();
            FunLog.i("[FPHelpCenterBridge|to] msg: {0}", msgJson);
            UnityPlayer.UnitySendMessage(sGameObjectName, "FPSDKHelpCenterCallback", msgJson);
        });
    }

    public static void openTickets(String parameterJson) {
        FunLog.i("[FPHelpCenterBridge|from] openTickets: {0}", parameterJson);
        ThreadUtil.runOnUI(() -> KGHelpCenter.Instance().openTickets(FunJson.toJObject(parameterJson)));
    }

    public static void openHelpCenter(String parameterJson) {
        FunLog.i("[FPHelpCenterBridge|from] openHelpCenter: {0}", parameterJson);
        ThreadUtil.runOnUI(() -> KGHelpCenter.Instance().openHelpCenter(FunJson.toJObject(parameterJson)));
    }

    public static void requestUnreadMessage(String parameterJson) {
        FunLog.i("[FPHelpCenterBridge|from] requestUnreadMessage: {0}", parameterJson);
        ThreadUtil.runOnUI(() -> KGHelpCenter.Instance().requestUnreadMessage(FunJson.toJObject(parameterJson)));
    }

    public static void cleanAllNativeView() {
        FunLog.i("[FPHelpCenterBridge|from] cleanAllNativeView");
        ThreadUtil.runOnUI(() -> KGHelpCenter.Instance().cleanAllNativeView());
    }
}
