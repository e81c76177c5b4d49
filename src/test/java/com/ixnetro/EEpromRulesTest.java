/*
 * Tests the EEprom singleton's page image. Packed bit fields in pages 0 and 4 must change only
 * their own bits, and phone and APN text must land space-padded in fixed slots. Pages go in as hex
 * (0-7 and 15) or as raw text (8-14), and come back encoded from a cache that only changes when a
 * page is cached. A newly built instance must hold the default image. Every test shares the
 * instance from getInstance, so each one first writes the pages it checks; the default-image test
 * swaps the static singleInstance field out by reflection and puts it back in finally.
 */
package com.ixnetro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import org.junit.Test;

/** The EEPROM image: packed fields, page transfer, the cache and the default image. */
public class EEpromRulesTest {
    /**
     * The shared singleton: earlier tests leave their pages behind, so each test loads what it
     * asserts on.
     */
    private final EEprom ee = EEprom.getInstance();

    @Test
    public void eachPackedFieldKeepsItsNeighbours() {
        // Each line gives page, byte offset and field mask. The same overloaded accessor serves as
        // setter when the target type is IntConsumer and as getter when it is IntSupplier.
        packed(0, 0x00, 0x0F, ee::mainFloor, ee::mainFloor);
        packed(0, 0x00, 0xF0, ee::topFloor, ee::topFloor);
        packed(0, 0x01, 0x0F, ee::sigMap, ee::sigMap);
        packed(0, 0x01, 0xF0, ee::autoReturnFloor, ee::autoReturnFloor);
        // Byte 0x10 mixes one-bit flags with the two-bit door option under 0x60.
        packed(0, 0x10, 0x80, ee::hasResForLowSpeed, ee::hasResForLowSpeed);
        packed(0, 0x10, 0x60, ee::doorOption, ee::doorOption);
        packed(0, 0x10, 0x10, ee::closeDoor, ee::closeDoor);
        packed(0, 0x10, 0x08, ee::optTwoDoors, ee::optTwoDoors);
        packed(0, 0x10, 0x04, ee::doorEngine, ee::doorEngine);
        packed(0, 0x10, 0x02, ee::handicapService, ee::handicapService);
        packed(0, 0x10, 0x01, ee::ispSpeed, ee::ispSpeed);
        packed(0, 0x11, 0x80, ee::fireProtection, ee::fireProtection);
        packed(0, 0x11, 0x40, ee::manOnBoard, ee::manOnBoard);
        // A three-bit field: mask 0x38 reads back 0..7.
        packed(0, 0x11, 0x38, ee::engType, ee::engType);
        packed(0, 0x11, 0x04, ee::hasAutoReturn, ee::hasAutoReturn);
        packed(0, 0x11, 0x02, ee::hasIKO, ee::hasIKO);
        packed(0, 0x11, 0x01, ee::optSCI2, ee::optSCI2);
        packed(0, 0x12, 0x80, ee::channels, ee::channels);
        packed(0, 0x12, 0x40, ee::SMS, ee::SMS);
        packed(0, 0x12, 0x20, ee::sockUpdate, ee::sockUpdate);
        packed(0, 0x12, 0x10, ee::bcpEnabled, ee::bcpEnabled);
        packed(0, 0x12, 0x0C, ee::langType, ee::langType);
        packed(0, 0x13, 0xF0, ee::errorsAllowed, ee::errorsAllowed);
        packed(0, 0x13, 0x06, ee::optGong, ee::optGong);
        packed(0, 0x13, 0x01, ee::optSCI0, ee::optSCI0);
        // whole-byte times read back 0..255, not sign-extended
        packed(0, 0x06, 0xFF, ee::smallDelayStartOpenTime, ee::smallDelayStartOpenTime);
        packed(0, 0x07, 0xFF, ee::nextStartDelayTime, ee::nextStartDelayTime);
        packed(0, 0x08, 0xFF, ee::stdBusyCar, ee::stdBusyCar);
        packed(0, 0x0C, 0xFF, ee::exclResTime, ee::exclResTime);
        packed(0, 0x0D, 0xFF, ee::smallDelayEndOpenTime, ee::smallDelayEndOpenTime);
        packed(0, 0x1B, 0x0F, ee::floorOffset, ee::floorOffset);
        packed(0, 0x1C, 0xF0, ee::boardType, ee::boardType);
        packed(0, 0x1C, 0x02, ee::shabbatEnabled, ee::shabbatEnabled);
        packed(0, 0x1C, 0x01, ee::booking, ee::booking);
        // Byte 4 of page 4 packs a units bit (0x80) over a 7-bit value (0x7F); byte 5 uses the
        // same layout.
        packed(4, 0x04, 0x80, ee::shabbatUnits, ee::shabbatUnits);
        packed(4, 0x04, 0x7F, ee::shabbatBusy, ee::shabbatBusy);
        packed(4, 0x05, 0x80, ee::shabbatMainUnits, ee::shabbatMainUnits);
        packed(4, 0x05, 0x7F, ee::shabbatMainBusy, ee::shabbatMainBusy);
        packed(4, 0x06, 0x0F, ee::shabbatBlinkTime, ee::shabbatBlinkTime);
        // Checks every one of the 16 per-floor entries.
        for (int f = 0; f < 16; f++) {
            // The lambdas need an effectively final copy of the loop counter.
            final int i = f;
            // door i: byte 0x14 + i/8, most significant bit first; 2-bit entries: four a byte, first on top
            packed(0, 0x14 + i / 8, 0x80 >> i % 8, v -> ee.indDoor(i, v), () -> ee.indDoor(i));
            // Shift precedence gives 0xC0 >> ((i % 4) * 2); for i = 5 that is byte 0x17, mask
            // 0x30.
            packed(0, 0x16 + i / 4, 0xC0 >> i % 4 * 2, v -> ee.doorType(i, v), () -> ee.doorType(i));
            // The stop-at-Shabbat entries use the door-type layout, but from byte 0 of page 4.
            packed(4, i / 4, 0xC0 >> i % 4 * 2, v -> ee.stopAtShabbat(i, v), () -> ee.stopAtShabbat(i));
        }
    }

    /** Sets the field to 0 among ones and to all ones (given -1) among zeros: only its bits change. */
    private void packed(int page, int offset, int mask, IntConsumer set, IntSupplier get) {
        // Message that names the field, so a failing assertion points to it.
        String at = "page " + page + " byte " + offset + " mask " + Integer.toHexString(mask);
        // Two passes: the field is cleared among ones, then set among zeros.
        for (int fill : new int[]{0xFF, 0}) {
            byte[] expected = new byte[32];
            Arrays.fill(expected, (byte) fill);
            // The page goes in as 64 hex characters, the form the hex pages take.
            ee.setEEpromPage(page, Hex.hexAsciiEncoded(expected, 32));
            // Over 0xFF the field is set to 0. Over 0 it is given -1, so every bit under the mask
            // should end up set.
            set.accept(fill == 0 ? -1 : 0);
            // Only the masked bits may differ from the fill. Mask 0x0F over 0xFF gives 0xF0; over
            // 0 it gives 0x0F.
            expected[offset] = (byte) (fill == 0 ? mask : ~mask);
            assertArrayEquals(at, expected, ee.extractCurrentPage(page));
            // The getter returns the field shifted down to bit 0: mask 0x38 all ones reads 0x38 >>
            // 3 = 7.
            assertEquals(at, fill == 0 ? mask >> Integer.numberOfTrailingZeros(mask) : 0, get.getAsInt());
        }
    }

    @Test
    public void phoneAndApnAreSpacePaddedInTheirSlot() {
        // Pages 8-11 are raw text pages and are set as 32 bytes, not hex.
        for (int p = 8; p <= 11; p++) ee.setEEpromPage(p, text('x', 32));
        // Number slots are 16 bytes, two to a page, so slot 3 is the second half of page 9.
        ee.phoneNr(3, "+39123".getBytes(StandardCharsets.US_ASCII));
        // Writing slot 3 must leave page 8 untouched.
        assertArrayEquals(text('x', 32), ee.extractCurrentPage(8));
        // The short number is padded with spaces to the slot's 16 bytes; the first half of page 9
        // keeps its x's.
        assertEquals("xxxxxxxxxxxxxxxx+39123          ", page(9));
        assertEquals("+39123          ", new String(ee.phoneNr(3), StandardCharsets.US_ASCII));
        // A 16-character number fills slot 0 exactly, with no padding, and leaves slot 1 as it
        // was.
        ee.phoneNr(0, "0123456789ABCDEF".getBytes(StandardCharsets.US_ASCII));
        assertEquals("0123456789ABCDEFxxxxxxxxxxxxxxxx", page(8));
        // The APN takes all 32 bytes of page 10, space padded.
        ee.optAPN("web.it".getBytes(StandardCharsets.US_ASCII));
        assertEquals("web.it                          ", page(10));
        assertEquals("web.it                          ", new String(ee.optAPN(), StandardCharsets.US_ASCII));
        // Page 11 must be unchanged by the APN write.
        assertArrayEquals(text('x', 32), ee.extractCurrentPage(11));
    }

    @Test
    public void pagesGoInAndOutAsHexOrTextThroughTheCache() {
        byte[] bytes = new byte[32];
        // Values spread over the byte range; the cast wraps, so i = 5 gives 250 = 0xFA.
        for (int i = 0; i < 32; i++) bytes[i] = (byte) (i * 37 + 0x41);
        // Reference hex text, two uppercase characters per byte.
        String hex = new String(Hex.hexAsciiEncoded(bytes, 32), StandardCharsets.US_ASCII);
        // pages 0-7 and 15 are 64 hex characters (either case), 8-14 are 32 raw characters
        for (int p : new int[]{7, 15}) {
            // Lowercase hex is accepted on input.
            ee.setEEpromPage(p, hex.toLowerCase().getBytes(StandardCharsets.US_ASCII));
            assertArrayEquals(bytes, ee.extractCurrentPage(p));
        }
        for (int p : new int[]{8, 14}) {
            ee.setEEpromPage(p, bytes);
            assertArrayEquals(bytes, ee.extractCurrentPage(p));
        }
        // Sixty-four '0' characters: page 6 now holds zero bytes.
        ee.setEEpromPage(6, text('0', 64));
        // Copies every page into the cache.
        ee.cacheEEprom();
        // Cached hex pages come back encoded in uppercase, whatever case went in.
        assertEquals(hex, new String(ee.extractEncodedCachedPage(7), StandardCharsets.US_ASCII));
        assertEquals(hex, new String(ee.extractEncodedCachedPage(15), StandardCharsets.US_ASCII));
        // Text pages come back as their raw bytes.
        assertArrayEquals(bytes, ee.extractEncodedCachedPage(8));
        assertArrayEquals(bytes, ee.extractEncodedCachedPage(14));
        // the encoded page is the cached one: edits show only once their page is cached
        ee.setEEpromPage(7, text('0', 64));
        ee.setEEpromPage(6, hex.getBytes(StandardCharsets.US_ASCII));
        ee.setEEpromPage(8, text(' ', 32));
        // Still the old cached content of page 7.
        assertEquals(hex, new String(ee.extractEncodedCachedPage(7), StandardCharsets.US_ASCII));
        assertArrayEquals(bytes, ee.extractEncodedCachedPage(8));
        // Caches page 7 alone.
        ee.cacheEEpromPage(7);
        assertArrayEquals(text('0', 64), ee.extractEncodedCachedPage(7));
        // Page 6 still shows the zeros cached earlier, not the new hex.
        assertArrayEquals(text('0', 64), ee.extractEncodedCachedPage(6));
        assertArrayEquals(bytes, ee.extractEncodedCachedPage(8));
        // A full cache picks up the page 6 and page 8 edits.
        ee.cacheEEprom();
        assertEquals(hex, new String(ee.extractEncodedCachedPage(6), StandardCharsets.US_ASCII));
        assertArrayEquals(text(' ', 32), ee.extractEncodedCachedPage(8));
    }

    @Test
    public void defaultImageHasTopFloor7MainFloor5AndBlankTextPages() throws Exception {
        // The private static field that getInstance fills on first use.
        Field single = EEprom.class.getDeclaredField("singleInstance");
        single.setAccessible(true);
        Object saved = single.get(null);
        // With the field null, the next getInstance builds a new instance holding the default
        // image.
        single.set(null, null);
        try {
            EEprom fresh = EEprom.getInstance();
            assertEquals(7, fresh.topFloor());
            assertEquals(5, fresh.mainFloor());
            for (int p = 0; p < 16; p++) {
                // The default holds spaces on text pages 8-14 and zeros on the others.
                byte[] expected = p > 7 && p < 15 ? text(' ', 32) : new byte[32];
                // 0x75 matches the two nibbles checked above: top floor 7 under mask 0xF0, main
                // floor 5 under 0x0F.
                if (p == 0) expected[0] = 0x75;
                assertArrayEquals("page " + p, expected, fresh.extractCurrentPage(p));
                assertArrayEquals("cached page " + p, expected, fresh.extractCachedPage(p));
            }
        } finally {
            // Restores the shared instance so the other tests still use it.
            single.set(null, saved);
        }
    }

    /**
     * The page as it is now, before caching, read as ASCII text.
     */
    private String page(int p) {
        return new String(ee.extractCurrentPage(p), StandardCharsets.US_ASCII);
    }

    /**
     * n bytes, each the given character.
     */
    private static byte[] text(char c, int n) {
        byte[] b = new byte[n];
        Arrays.fill(b, (byte) c);
        return b;
    }
}
