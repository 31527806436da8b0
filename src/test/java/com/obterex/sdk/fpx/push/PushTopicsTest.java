/*
 * Subscribes to two topics and unsubscribes from one through the push module. It checks the code 1
 * callbacks and the topics arrays that the server records at its subscribe and unsubscribe
 * endpoints.
 */
package com.obterex.sdk.fpx.push;

import com.obterex.sdk.TestGame;
import com.obterex.sdk.fpx.core.FPX;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PushTopicsTest {

    /**
     * The topic list goes to the push server as a JSON list; each call is answered with code 1.
     */
    @Test
    public void topicsAreSubscribedAndUnsubscribed() throws Exception {
        TestGame game = TestGame.agreed();

        Map<String, Object> subscribe = Collections.singletonMap("topics", new ArrayList<>(Arrays.asList("news", "events")));
        FPX.call("push", "subscribeRemoteTopics", subscribe);
        // idle lets the request and its callback complete before both are checked.
        TestGame.idle();
        assertEquals(1, new JSONObject(game.last("push/subscribeRemoteTopics")).getInt("code"));
        // The order is kept: the array reads news, then events, as given.
        assertEquals("[\"news\",\"events\"]",
                game.server.requests("/apiv2/subscribe").get(0).getJSONArray("topics").toString());

        FPX.call("push", "unsubscribeRemoteTopics", Collections.singletonMap("topics", new ArrayList<>(Arrays.asList("news"))));
        TestGame.idle();
        assertEquals(1, new JSONObject(game.last("push/unsubscribeRemoteTopics")).getInt("code"));
        // Only the topic passed to unsubscribe is sent.
        assertEquals("[\"news\"]", game.server.requests("/apiv2/unsubscribe").get(0).getJSONArray("topics").toString());
        game.stop();
    }
}
