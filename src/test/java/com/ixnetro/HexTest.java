/*
 * Tests the Hex helpers that the pickers and reports use. Bytes turn into two-character hex text
 * and back. Table lookups find the last entry not above a value, or search only one half of a
 * seconds/minutes table. Times are formatted with their unit, and tenths use the default locale's
 * decimal separator.
 */
package com.ixnetro;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.Test;

/** Hex text, table lookups and time labels: the rules the pickers and the reports rest on. */
public class HexTest {
    @Test
    public void hexTextRoundTripsEveryByte() {
        // Every byte value from 0 through 255.
        byte[] all = new byte[256];
        for (int i = 0; i < 256; i++) all[i] = (byte) i;
        // 512 characters, two uppercase hex digits per byte.
        byte[] text = Hex.hexAsciiEncoded(all, 256);
        String s = new String(text, StandardCharsets.US_ASCII);
        assertEquals("0001", s.substring(0, 4));
        // Byte 127 sits at characters 254-255 and byte 128 at 256-257, across the sign boundary of
        // Java bytes.
        assertEquals("7F80", s.substring(254, 258));
        // Byte 0xA5 = 165 starts at character 330.
        assertEquals("A5", s.substring(330, 332));
        assertEquals("FEFF", s.substring(508));
        // Num reads the i-th two-character pair back as 0..255, never as a negative number.
        for (int i = 0; i < 256; i++) assertEquals(i, Hex.Num(text, i));
        byte[] lower = "3fa5".getBytes(StandardCharsets.US_ASCII);
        // Lowercase digits decode the same.
        assertEquals(0x3F, Hex.Num(lower, 0));
        assertEquals(0xA5, Hex.Num(lower, 1));
    }

    @Test
    public void findLocGivesLastEntryNotAboveValue() {
        // A sorted table of thresholds.
        int[] loc = {0, 10, 20};
        // Values below the first entry clamp to index 0, and values past the last stay on the last
        // index.
        int[][] cases = {{-1, 0}, {0, 0}, {9, 0}, {10, 1}, {19, 1}, {20, 2}, {999, 2}};
        for (int[] c : cases) assertEquals("value " + c[0], c[1], Hex.find_loc(c[0], loc));
    }

    @Test
    public void findCompositeLocSearchesOnlyItsRange() {
        // The first three entries are seconds; those with bit 0x80 set are minutes, compared by
        // their low 7 bits, so 0x85 counts as 5.
        int[] loc = {1, 5, 30, 0x81, 0x85, 0x8F};
        // {range, value, index}: range 0 = the seconds entries, 1 = the minutes entries (low 7 bits)
        int[][] cases = {{0, 0, 0}, {0, 5, 1}, {0, 29, 1}, {0, 30, 2}, {0, 100, 2},
                {1, 0, 3}, {1, 5, 4}, {1, 14, 4}, {1, 15, 5}, {1, 100, 5}};
        // For example range 1, value 14: 0x85 (5) is not above 14 but 0x8F (15) is, so the result
        // is index 4.
        for (int[] c : cases)
            assertEquals("range " + c[0] + " value " + c[1], c[2], Hex.find_composite_loc(c[0], c[1], loc));
    }

    @Test
    public void timesAreFormattedInTheirUnits() {
        // The decimal separator follows the default locale, so the test pins it and restores it.
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.US);
            // The number is padded to width 2.
            assertEquals(" 5 sec", Hex.formatTime(5));
            assertEquals("59 sec", Hex.formatTime(59));
            assertEquals(" 1 min", Hex.formatTime(60));
            // 61 seconds is shown as minutes and seconds.
            assertEquals(" 1'  1 sec", Hex.formatTime(61));
            assertEquals(" 2'  5 sec", Hex.formatTime(125));
            assertEquals(" 5 sec", Hex.formatCompositeTime(0x05));
            assertEquals("127 sec", Hex.formatCompositeTime(0x7F));
            // Bit 0x80 turns the low 7 bits into minutes.
            assertEquals(" 5 min", Hex.formatCompositeTime(0x85));
            // Bit 0x80 is clear in 0x105, so it shows as seconds.
            assertEquals(" 5 sec", Hex.formatCompositeTime(0x105));
            assertEquals("0.0 sec", Hex.formatDecTime(0));
            // The value is in tenths of a second: 25 gives 2.5.
            assertEquals("2.5 sec", Hex.formatDecTime(25));
            assertEquals("12.7 sec", Hex.formatDecTime(127));
            Locale.setDefault(Locale.ITALY);
            // The Italian locale puts a comma in the same label.
            assertEquals("2,5 sec", Hex.formatDecTime(25));
        } finally {
            Locale.setDefault(saved);
        }
    }
}
