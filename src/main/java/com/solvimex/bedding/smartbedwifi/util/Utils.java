/*
 * Turns bytes into an uppercase hex string, two digits per byte: {0x0A, (byte)0xFF} gives "0AFF".
 */
package com.solvimex.bedding.smartbedwifi.util;

public class Utils {

    public static final String byte2hex(byte[] data) {
        if (data == null) {
            throw new IllegalArgumentException("Argument b ( byte array ) is null! ");
        }
        String hs = "";
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xFF turns byte -1 into 255 ("ff") instead of "ffffffff".
            String stmp = (Integer.toHexString(data[i] & 0XFF));
            if (stmp.length() == 1) {
                hs = hs + "0" + stmp;
            } else {
                hs = hs + stmp;
            }
        }
        return hs.toUpperCase();
    }
}
