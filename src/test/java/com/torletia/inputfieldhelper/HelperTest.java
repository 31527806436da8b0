/*
 * Hands Helper a UnityPlayer made on a Robolectric activity, then reads GetInputFieldHeight around
 * showSoftInput and hideSoftInput.
 */
package com.torletia.inputfieldhelper;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Helper as Unity calls it: the player is handed over once, then the height is read each frame.
 */
@RunWith(RobolectricTestRunner.class)
public class HelperTest {

    @Test
    public void heightWhileTheSoftInputShows() {
        // The activity is also set as UnityPlayer.currentActivity before the player is made.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        UnityPlayer player = new UnityPlayer(activity);
        Helper.SetPlayer(player);
        assertEquals(-1, Helper.GetInputFieldHeight());

        player.showSoftInput("name");
        // While the input shows, any height from 0 up passes; -1 means none.
        assertTrue(Helper.GetInputFieldHeight() >= 0);

        player.hideSoftInput();
        assertEquals(-1, Helper.GetInputFieldHeight());
        // Clearing the player must leave the reading at -1 rather than fail.
        Helper.SetPlayer(null);
        assertEquals(-1, Helper.GetInputFieldHeight());
    }
}
