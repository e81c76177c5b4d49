/*
 * Static helpers for hex-ASCII data and for timing values: converting nibbles to and from the
 * characters 0 to 9 and A to F, turning bytes into loggable text, comparing arrays, finding a
 * value's bracket in an ascending table and formatting durations. The composite form packs a 7-bit
 * count with bit 7 choosing minutes over seconds.
 */
package com.ixnetro;

import java.util.Locale;

@SuppressWarnings({"unused", "WeakerAccess"})
public class Hex {
    // Reads logical byte offset from a hex-ASCII buffer, high nibble at 2*offset and low at
    // 2*offset+1; for example, the characters 3 and F give 3*16+15 = 63.
    public static int Num(byte[] b, final int offset) {
        int nibbleL;
        int nibbleH;
        nibbleL = fromHexAscii(b[2 * offset + 1]);
        nibbleH = fromHexAscii(b[2 * offset]);
        return nibbleL + nibbleH * 16;
    }

    // Each of the first len input bytes becomes two characters, high nibble first, so 0x5A becomes
    // 5 then A; the mask after the shift drops sign-extension bits.
    public static byte[] hexAsciiEncoded(byte[] in, int len) {
        byte[] out = new byte[2 * len];
        for (int i = 0; i < len; i++) {
            out[(2 * i)] = toHexAscii((byte) ((in[i] >> 4) & 0xf));
            out[(2 * i) + 1] = toHexAscii((byte) (in[i] & 0xf));
        }
        return out;
    }

    // Subtracting 48 maps the digits to 0 to 9; anything at 10 or above is taken as a letter and
    // loses 7 more, so A (65) gives 10. The final mask also maps lower case: a (97) gives 42, and
    // 42 & 0xf is 10.
    public static int fromHexAscii(byte inp) {
        byte w = inp;
        w = (byte) (w - 48);
        if (w >= 10) {
            w = (byte) (w - 7);
        }
        w &= 0xf;
        return w;
    }

    // Inverse of fromHexAscii using upper case: 10 becomes 10+7+48 = 65, which is A; only the low
    // nibble of inp is used.
    public static byte toHexAscii(byte inp) {
        byte w = inp;
        w &= 0xf;
        if (w >= 10) {
            w = (byte) (w + 7);
        }
        w = (byte) (w + 48);
        return w;
    }

    public static byte toHexAscii(int inp) {
        int w;
        w = inp;
        w &= 0xf;
        if (w >= 10) {
            w += 7;
        }
        w += 48;
        return (byte) w;
    }

    // Bytes from 0x20 up are kept as characters; bytes from 0x80 up are negative as Java bytes and
    // are dropped, as are control bytes other than newline and carriage return, which become
    // two-character escapes, so the text length can differ from data.length.
    public static StringBuilder buildPrintable(byte[] data) {
        StringBuilder text = new StringBuilder(data.length);
        for (byte c : data) {
            if (c >= 0x20)
                text.append(String.format("%c", c));
            else if (c == '\n')
                text.append("\\n");
            else if (c == '\r')
                text.append("\\r");
        }
        return text;
    }

    public static boolean arrayDiffer(byte[] a, byte[] b) {
        if (a.length != b.length)
            return true;
        for (int i = 0; i < a.length; i++) {
            if ((a[i] ^ b[i]) != 0)
                return true;
        }
        return false;
    }

    // Returns the index of the last entry not above value in an ascending table; with {0, 10, 20},
    // 15 gives 1, a value below the first entry gives 0, one above all gives the last index, and
    // an empty table gives 0.
    public static int find_loc(final int value, final int[] loc) {
        int index;

        for (index = 0; index < loc.length; index++) {
            if (loc[index] > value)
                break;
        }
            return ((index > 0) ? index - 1 : index);
    }

    // Range 0 searches the entries before the first one with bit 7 set, any other range searches
    // from that entry to the end, comparing low 7 bits. The table must hold an entry with bit 7
    // set. With {5, 30, 0x81, 0x85}, range 1 and value 3, the search starts at 2 and returns 2.
    public static int find_composite_loc(final int range, final int value, final int[] loc) {
        int index;

        int start = 0;
        int end;
        // entries below 0x80 are seconds, the rest minutes
        if (range == 0) {
            for (end = 0; ; end++) {
                if (loc[end] >= 0x80)
                    break;
            }
        } else {
            for (; ; start++) {
                if (loc[start] >= 0x80)
                    break;
            }
            end = loc.length;
        }
        for (index = start; index < end; index++) {
            if ((loc[index] & 0x7f) > value)
                break;
        }
        return ((index > start) ? index - 1 : index);
    }

    // Under a minute shows seconds; otherwise minutes, adding seconds only when nonzero, so 125
    // prints as 2' 5 sec and 120 as 2 min, with padded fields.
    public static String formatTime(int duration) {
        String txtTimer;
        if (duration < 60) {
            txtTimer = String.format(Locale.getDefault(), "%2d sec", duration);
        } else {
            int min = duration / 60;
            int sec = duration - 60 * min;
            if (sec > 0)
                txtTimer = String.format(Locale.getDefault(), "%2d\' %2d sec", min, sec);
            else
                txtTimer = String.format(Locale.getDefault(), "%2d min", min);
        }
        return txtTimer;
    }

    // Only the low 8 bits are read: 0x85 prints as 5 min and 0x05 as 5 sec.
    public static String formatCompositeTime(int duration) {
        int time = duration & 0x7f;
        int min = (duration >> 7) & 0x1;
        String txtTimer;
        if (min == 0)
            txtTimer = String.format(Locale.getDefault(), "%2d sec", time);
        else
            txtTimer = String.format(Locale.getDefault(), "%2d min", time);
        return txtTimer;
    }

    // The value counts tenths of a second, so 25 prints as 2.5 sec with the default locale's
    // decimal separator.
    public static String formatDecTime(int duration) {
        String txtTimer;
        txtTimer = String.format(Locale.getDefault(), "%3.1f sec", duration * 0.1);
        return txtTimer;
    }
}
