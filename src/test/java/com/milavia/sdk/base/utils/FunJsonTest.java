/*
 * Checks that FunJson helpers return empty or default values instead of throwing on null, missing
 * or malformed input, and that put stores a List as a JSON array.
 */
package com.milavia.sdk.base.utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FunJsonTest {

    @Test
    public void toleratesNullAndBadInputAndWrapsCollections() throws Exception {
        assertEquals("", FunJson.optString(null, "k"));
        assertEquals(-1, FunJson.optInt(null, "k", -1));
        assertEquals(0, FunJson.optJObject(new JSONObject(), "missing").length());
        assertEquals(0, FunJson.toJObject("not json").length());
        assertEquals(0, FunJson.toJObject(null).length());
        // A JSON object's text is not an array, so toJArray returns an empty array instead of
        // failing.
        assertEquals(0, FunJson.toJArray("{}").length());
        assertTrue(FunJson.toArrayList("bad").isEmpty());
        List<String> topics = FunJson.toArrayList("[\"a\",\"b\"]");
        assertEquals(Arrays.asList("a", "b"), topics);

        JSONObject params = new JSONObject();
        // The stored List shows up in the output as a real JSON array, not as the list's toString
        // text.
        FunJson.put(params, "topics", topics);
        assertEquals("{\"topics\":[\"a\",\"b\"]}", params.toString());
    }
}
