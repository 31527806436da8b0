/*
 * After FunSdk.attach, checks that the player UUID is stable across reads and differs from the
 * device UUID, and that refreshPlayerUUID changes only the player UUID.
 */
package com.milavia.sdk.base.utils;

import com.milavia.sdk.base.FunSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    @Test
    public void playerUuidRotatesOnRefreshWhileDeviceUuidStays() {
        FunSdk.attach(RuntimeEnvironment.getApplication());
        String player = DeviceUtils.getPlayerUUID();
        String device = DeviceUtils.getDeviceUUID();
        assertEquals(player, DeviceUtils.getPlayerUUID());
        assertNotEquals(player, device);

        // The player value read before the refresh must no longer match, while the earlier device
        // value still must.
        DeviceUtils.refreshPlayerUUID();
        assertNotEquals(player, DeviceUtils.getPlayerUUID());
        assertEquals(device, DeviceUtils.getDeviceUUID());
    }
}
