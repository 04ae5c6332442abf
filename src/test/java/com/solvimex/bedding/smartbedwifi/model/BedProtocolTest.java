package com.solvimex.bedding.smartbedwifi.model;

import static org.junit.Assert.assertEquals;

import com.solvimex.bedding.smartbedwifi.util.socket.ORESocketClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The frames each protocol builds for the managers' getData calls (function, sub-function, data).
 */
@RunWith(RobolectricTestRunner.class)
public class BedProtocolTest {

    private static String frame(BedProtocolInterface protocol, int function, int sub, byte[] data) {
        return ORESocketClient.bytesToHexString(protocol.getData(function, sub, data));
    }

    @Test
    public void oreBedBleFrames() {
        // A5 5A CS 00 LEN CMDhi CMDlo payload, CS = ~sum(bytes 3..end)
        OREBedBleProtocol p = new OREBedBleProtocol();
        assertEquals("A55ADE00002001", frame(p, 1, 1, null));        // head up
        assertEquals("A55AD30000200C", frame(p, 3, 2, null));        // union down
        assertEquals("A55ADF00002000", frame(p, 6, 0, null));        // stop
        assertEquals("A55A7C00002063", frame(p, 8, 6, null));        // anti-snore preset
        assertEquals("A55A5C0001208101", frame(p, 18, 3, null));     // massage on
        assertEquals("A55A8F00002050", frame(p, 18, 5, null));       // massage status query
        assertEquals("A55A480001208214", frame(p, 19, 11, null));    // timer 20 min
        assertEquals("", frame(p, 13, 3, new byte[]{7, 30, 0, 9})); // no alarm on this bed
    }

    @Test
    public void sinoFrames() {
        // E6 FE 16 key(little-endian, 4 bytes) level CS, CS = ~sum(all but last)
        SinoProtocol p = new SinoProtocol();
        assertEquals("E6FE16010000000004", frame(p, 1, 1, null));    // head up
        assertEquals("E6FE16000000000005", frame(p, 6, 0, null));    // stop
        assertEquals("E6FE160000000800FD", frame(p, 7, 6, null));    // flat
        assertEquals("E6FE160002000040C3", frame(p, 19, 10, null));  // timer 10 min
        assertEquals("E6FE16030000000002", frame(p, 18, 5, null));   // massage status query
        assertEquals("ED8003071E7F090000000000000000E2", frame(p, 13, 3, new byte[]{7, 30, 0x7F, 9}));
        assertEquals("ED80030000000000000000000000008F", frame(p, 13, 4, null));
        assertEquals("E28003009A", frame(p, 13, 5, null));            // alarm query
    }

    @Test
    public void dachengFramesCarryBedSide() {
        // 05 02 key(big-endian, 4 bytes) bed; levels 03 03 type level bed; no checksum
        ConfigManager.getInstance().init(RuntimeEnvironment.getApplication());
        ConfigManager.getInstance().setBedSelection(1);
        DachengProtocol p = new DachengProtocol();
        assertEquals("05020000000101", frame(p, 1, 1, null));        // head up
        assertEquals("05020800000001", frame(p, 7, 6, null));        // flat
        assertEquals("0303010201", frame(p, 19, 11, null));          // timer level 2
        assertEquals("00B0", frame(p, 18, 5, null));                 // massage status query
        assertEquals("070582010730000101", frame(p, 13, 3, new byte[]{7, 30, (byte) 0x82, 9}));
        ConfigManager.getInstance().setBedSelection(2);
        assertEquals("05020000000002", frame(p, 6, 0, null));        // stop, side B
        ConfigManager.getInstance().setBedSelection(1);
    }
}
