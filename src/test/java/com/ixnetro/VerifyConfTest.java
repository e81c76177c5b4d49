package com.ixnetro;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The consistency rules VerifyConf applies before a configuration is sent. */
@RunWith(RobolectricTestRunner.class)
public class VerifyConfTest {
    private final EEprom ee = EEprom.getInstance();
    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Test
    public void pinLimits() {
        // {board type, top floor, MAP, booking, fire protection, SCI0 with channels, expected message or 0}
        int[][] cases = {
                {0, 5, 2, 0, 1, 0, 0},
                {0, 5, 1, 0, 1, 1, R.string.pin_8_map_2_missing},
                {0, 6, 2, 0, 0, 0, R.string.common_err_map_2_floor},
                {0, 2, 2, 1, 0, 0, R.string.common_err_map_2_booking},
                {0, 2, 0, 1, 0, 0, 0},
                {0, 3, 0, 1, 0, 0, R.string.pin_8_booking_err_max_floor},
                {0, 7, 0, 0, 0, 0, 0},
                {0, 8, 0, 0, 0, 0, R.string.pin_8_max_floor_err},
                {0, 15, 0, 1, 0, 1, 0},
                {1, 0, 2, 0, 0, 1, R.string.pin_10_map_2_forbidden},
                {1, 3, 0, 1, 0, 0, 0},
                {1, 4, 0, 1, 0, 0, R.string.pin_10_booking_err_max_floor},
                {1, 9, 0, 0, 0, 0, 0},
                {1, 10, 0, 0, 0, 0, R.string.pin_10_max_floor_err},
                {1, 15, 0, 1, 0, 1, 0},
                {2, 0, 2, 0, 0, 1, R.string.pin_16_map_2_forbidden},
                {2, 5, 0, 1, 0, 0, 0},
                {2, 6, 0, 1, 0, 0, R.string.pin_16_booking_err_max_floor},
                {2, 15, 0, 0, 1, 0, 0},
                {2, 15, 0, 1, 0, 1, 0},
        };
        for (int[] c : cases) {
            reset(c[0], c[1], 0);
            ee.sigMap(c[2]);
            ee.booking(c[3]);
            ee.fireProtection(c[4]);
            ee.optSCI0(c[5]);
            ee.channels(c[5]);
            expect(java.util.Arrays.toString(c), c[6] == 0 ? null : main.getString(c[6]));
        }
        // 8 pins with Shabbat: top floor 4 at most (every floor stops up and down)
        reset(0, 4, 0xFF);
        ee.shabbatEnabled(1);
        expect("8 pins, Shabbat, top 4", null);
        ee.topFloor(5);
        expect("8 pins, Shabbat, top 5", main.getString(R.string.pin_8_shabbat_err_max_floor));
    }

    @Test
    public void shabbatFirstAndLastStopsGoUpAndDown() {
        // {stop per floor 0..4, expected message}; the top floor is 3, so floor 4 does not count
        Object[][] cases = {
                {new int[]{0, 3, 1, 3, 0}, null},
                {new int[]{0, 3, 0, 0, 1}, null},
                {new int[]{0, 0, 0, 0, 3}, "At least one floor must be up/down enabled"},
                {new int[]{3, 1, 0, 0, 3}, "Last stop must be up/down enabled"},
                {new int[]{0, 2, 0, 3, 0}, "First stop must be up/down enabled"},
        };
        for (Object[] c : cases) {
            int[] stops = (int[]) c[0];
            reset(2, 3, 0);
            ee.shabbatEnabled(1);
            for (int f = 0; f < stops.length; f++) ee.stopAtShabbat(f, stops[f]);
            expect(java.util.Arrays.toString(stops), (String) c[1]);
        }
        reset(2, 3, 0);
        expect("Shabbat off, no stops", null);
    }

    @Test
    public void manOnBoardExcludesAutoReturnAndBoardTypeMustBeKnown() {
        String both = "man on board option inconsitent with auto return";
        // {board type, auto return, man on board, expected message}
        Object[][] cases = {
                {2, 1, 0, null}, {2, 0, 1, null}, {2, 1, 1, both},
                {3, 0, 0, "Unknown board typea <3>"}, {15, 1, 1, "Unknown board typea <15>"},
        };
        for (Object[] c : cases) {
            reset((int) c[0], 3, 0);
            ee.hasAutoReturn((int) c[1]);
            ee.manOnBoard((int) c[2]);
            expect(java.util.Arrays.toString(c), (String) c[3]);
        }
    }

    /** Page 0 all zero but board type and top floor; page 4 (Shabbat stops) filled with the given byte. */
    private void reset(int boardType, int topFloor, int stops) {
        ee.setEEpromPage(0, Hex.hexAsciiEncoded(new byte[32], 32));
        byte[] page4 = new byte[32];
        java.util.Arrays.fill(page4, (byte) stops);
        ee.setEEpromPage(4, Hex.hexAsciiEncoded(page4, 32));
        ee.boardType(boardType);
        ee.topFloor(topFloor);
    }

    /** Runs the check: null expects a pass and no dialog, else a failure showing that message. */
    private void expect(String what, String message) {
        ShadowDialog.reset();
        boolean ok = new VerifyConf(main).exec();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(what, message == null, ok);
        assertEquals(what, message, d == null ? null : ((TextView) d.findViewById(android.R.id.message)).getText().toString());
    }
}
