package com.obterex.sdk.fpx.advert;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.obterex.sdk.TestGame;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.facebook.AdvertFacebook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdvertTrackTest {

    /**
     * The config maps "purchase" to AppsFlyer's PURCHASE and Facebook's ad_payment, "achievement"
     * to each one's achievement event, and "level_up" to no special name. The libraries' debug
     * logs show what each one logged.
     */
    @Test
    public void mappedEventsReachAppsFlyerAndFacebookUnmappedAreDropped() throws Exception {
        TestGame game = TestGame.agreed();
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);

        Map<String, Object> purchase = new HashMap<>();
        purchase.put("event_id", "purchase");
        purchase.put("amount", 0.99);
        purchase.put("goods_id", "gem_1");
        purchase.put("price", "0.99");
        purchase.put("productId", "gem_1");
        purchase.put("productName", "Gems");
        purchase.put("currency", "USD");
        FPX.call("advert", "track", purchase);
        Map<String, Object> levelUp = new HashMap<>();
        levelUp.put("event_id", "level_up");
        levelUp.put("level", 3);
        FPX.call("advert", "track", levelUp);
        Map<String, Object> achievement = new HashMap<>();
        achievement.put("event_id", "achievement");
        FPX.call("advert", "track", achievement);
        Map<String, Object> unmapped = new HashMap<>();
        unmapped.put("event_id", "tutorial_done");
        FPX.call("advert", "track", unmapped);
        TestGame.idle();

        String appsFlyer = logs("AppsFlyer_6.12.2");
        String facebook = logs("FacebookSDK.AppEvents");
        assertTrue(appsFlyer.contains("sendTrackingWithEvent: af_purchase"));
        assertTrue(facebook.contains("\"_eventName\":\"fb_mobile_purchase\""));
        assertTrue(facebook.contains("\"fb_currency\":\"USD\""));
        assertTrue(facebook.contains("\"_valueToSum\":0.99"));
        // Other mapped ids go out under their mapped name, or the raw id when that name is empty;
        // Facebook gets the whole map as one value.
        assertTrue(appsFlyer.contains("sendTrackingWithEvent: af_achievement_unlocked"));
        assertTrue(facebook.contains("\"_eventName\":\"fb_mobile_achievement_unlocked\""));
        assertTrue(appsFlyer.contains("sendTrackingWithEvent: level_up"));
        assertTrue(facebook.contains("\"_eventName\":\"level_up\""));
        assertTrue(facebook.contains("\"level_up\":\"{"));
        assertFalse(appsFlyer.contains("tutorial_done"));
        assertFalse(facebook.contains("tutorial_done"));

        // An sdk_list entry without "extr" attaches without a crash.
        AdvertFacebook.getInstance().attachBaseContext(game.activity(),
                "{\"plugin_class_name\":\"com.obterex.sdk.fpx.facebook.AdvertFacebook\",\"sdk_type\":0}");
        game.stop();
    }

    private static String logs(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }
}
