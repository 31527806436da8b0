package com.obterex.sdk.fpx.core;

import android.Manifest;

import com.milavia.sdk.base.FunSdk;
import com.obterex.sdk.TestGame;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class FPXTest {

    @Test
    public void startCallAndCallbackAsTheGameDoes() throws Exception {
        // The privacy answer is stored, so init runs through without the consent view.
        TestGame game = TestGame.agreed();
        try {
            List<String> hooked = new ArrayList<>();
            FPXInternal.getInstance().setBridgeHookListener((module, action, data) -> hooked.add(module + "/" + action + " " + data));

            // The config is read from the assets.
            BaseWrapperManager manager = BaseWrapperManager.getInstance();
            assertEquals("1001", manager.getFpxConfig("app_id"));
            assertEquals(game.server.baseUrl(), manager.getHttpDomainUrl("privacy"));
            assertNull(manager.getHttpDomainConfig("no_such_domain"));
            assertEquals(game.activity(), FunSdk.getActivity());

            // A call reaches the wrapper's function by name and returns its result; an unknown
            // function or module gives null.
            assertEquals(false, FPX.call("permission", "checkPermission",
                    Collections.singletonMap("permission", Manifest.permission.CAMERA)));
            assertNull(FPX.call("permission", "noSuchFunction", null));
            assertNull(FPX.call("no_such_module", "checkPermission", null));

            // A wrapper's result reaches the game's listener and the bridge hook alike.
            FPX.call("permission", "requestPermission", Collections.singletonMap("permission", "[]"));
            String result = "{\"code\":0,\"msg\":\"request permission complete\"";
            assertEquals(true, game.last("permission/requestPermission").startsWith(result));
            assertEquals(game.callbacks.get(game.callbacks.size() - 1), hooked.get(hooked.size() - 1));
        } finally {
            game.stop();
        }
    }
}
