/*
 * Checks the bytes an auto-sleep command frames: 0x6F, command 0x58, action 0x71, the payload
 * length 5 as two bytes with the low byte first, the five payload values, then 0x8F.
 */
package cn.selnorex.pedometer.protocol;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.selnorex.pedometer.protocol.AboutSportSleep.AutoSleep;

@RunWith(RobolectricTestRunner.class)
public class LeafFrameTest {

    @Test
    public void commandBuildsItsFrame() {
        // set the auto-sleep window 22:30 - 07:15, remind every 2
        Leaf leaf = new AutoSleep(null, 5, (byte) 22, (byte) 30, (byte) 7, (byte) 15, (byte) 2);
        assertArrayEquals(new byte[]{0x6F, 0x58, 0x71, 0x05, 0x00, 22, 30, 7, 15, 2, (byte) 0x8F}, leaf.getBytes());
    }
}
