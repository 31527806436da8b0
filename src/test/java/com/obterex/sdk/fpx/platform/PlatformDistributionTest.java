package com.obterex.sdk.fpx.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * The sdk_type of each sdk_list entry gives its template the login role (any but only-pay) and the
 * pay role (any but only-login; the game's own config shows that one), the first fitting entry taking
 * each; calls go to PlatformWrapperExternal first, then to the login template, then to the pay one.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformDistributionTest {

    /** A template that says which one it is and records its login. */
    public static class Named extends PlatformTemplate {
        Map<String, Object> login;

        public String who(Map<String, Object> map) {
            return getClass().getSimpleName();
        }

        @Override
        public void login(Map<String, Object> msgMap) {
            login = msgMap;
        }

        @Override
        public String getPlatformName() {
            return getClass().getSimpleName();
        }

        @Override
        public String getPlatformVersion() {
            return "1";
        }

        @Override
        public void attachBaseContext(Context context, String config) {
        }
    }

    public static class Pay extends Named {
    }

    public static class Both extends Named {
    }

    @Test
    public void rolesBySdkType() {
        PlatformWrapperInternal internal = PlatformWrapperInternal.getInstance();
        PlatformDistribution distribution = PlatformDistribution.getInstance();
        Context context = RuntimeEnvironment.getApplication();

        internal.attachBaseContext(context, list(entry("Pay", "\"ChannelUseTypeOnlyPay\"")));
        assertNull(distribution.getPreferTemplate());
        assertEquals("Pay", distribution.getAllImplTemplate().getPlatformName());
        assertEquals("Pay", internal.callFunction("who", new HashMap<>()));

        internal.attachBaseContext(context, list(entry("Both", "0")));
        Named both = (Named) distribution.getPreferTemplate();
        assertEquals("Both", both.getPlatformName());
        assertEquals("Pay", distribution.getAllImplTemplate().getPlatformName());
        assertEquals("Both", internal.callFunction("who", new HashMap<>()));
        Map<String, Object> params = new HashMap<>();
        internal.callFunction("login", params);
        assertSame(params, both.login);
    }

    private static String entry(String name, String sdkType) {
        return "{\"plugin_class_name\":\"" + PlatformDistributionTest.class.getName() + "$" + name + "\",\"sdk_type\":" + sdkType + "}";
    }

    private static String list(String entries) {
        return "{\"sdk_list\":[" + entries + "]}";
    }
}
