/*
 * Drives the setting screens in Robolectric as a user would. Each test loads the default board
 * image into the shared EEprom singleton, finds rows by their label text and taps switches or
 * opens picker screens. It then checks the getters or the exact page bytes. A picker opens as its
 * own activity from the row's startActivityForResult intent. Leaving it destroys that screen and
 * pauses and resumes the parent, which redraws its rows; hidden rows simply have no label view.
 */
package com.ixnetro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.function.IntSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Config, Doors, Timers, Phone, Shabbat, Admin and Last errors screens, used as a user would. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
    /**
     * The shared singleton; load resets all sixteen pages at the start of each test.
     */
    private final EEprom ee = EEprom.getInstance();

    @Test
    public void configPickersAndSwitchesEditPage0() throws Exception {
        // The default board image, loaded into the image and the cache.
        Board board = load();
        // The controller is kept so that pick can pause and resume the screen.
        ActivityController<ActivityConfig> c = Robolectric.buildActivity(ActivityConfig.class).setup();
        ActivityConfig a = c.get();
        // engine type 1 shows the low-speed reservation switch; ISP speed shows stored 0 as on
        for (int s : new int[]{R.string.SERVICE_HAS_RES_FOR_LOW_SPEED, R.string.SERVICE_HANDICAP, R.string.SERVICE_HAS_IKO,
                R.string.SERVICE_MAN_ON_BOARD, R.string.SERVICE_FIRE_PROTECTION, R.string.SERVICE_ISP_SPEED})
            toggle(a, s);
        // Turning auto return off removes the return floor row; turning it back on restores it.
        toggle(a, R.string.SERVICE_HAS_AUTO_RETURN);
        assertEquals(0, ee.hasAutoReturn());
        assertNull(row(a, a.getString(R.string.SERVICE_AUTO_RETURN_FLOOR)));
        toggle(a, R.string.SERVICE_HAS_AUTO_RETURN);
        assertEquals(1, ee.hasAutoReturn());

        // Label, picker index and getter; for these pickers the stored value equals the index.
        Object[][] pickers = {
                {R.string.CONFIG_LANG_TYPE, 2, (IntSupplier) ee::langType},
                {R.string.CONFIG_ENG_TYPE, 2, (IntSupplier) ee::engType},
                {R.string.CONFIG_TOP_FLOOR, 6, (IntSupplier) ee::topFloor},
                {R.string.CONFIG_MAIN_FLOOR, 3, (IntSupplier) ee::mainFloor},
                {R.string.CONFIG_ERRORS_ALLOWED, 5, (IntSupplier) ee::errorsAllowed},
                {R.string.CONFIG_FLOOR_OFFSET, 2, (IntSupplier) ee::floorOffset},
                {R.string.SERVICE_AUTO_RETURN_FLOOR, 4, (IntSupplier) ee::autoReturnFloor},
                {R.string.SERVICE_OPT_GONG, 3, (IntSupplier) ee::optGong}};
        for (Object[] p : pickers) {
            pick(c, a.getString((int) p[0]), (int) p[1]);
            assertEquals(a.getString((int) p[0]), (int) p[1], ((IntSupplier) p[2]).getAsInt());
        }
        // Top floor is shown one above its stored value: index 6 shows 7.
        assertEquals("7", shown(a, a.getString(R.string.CONFIG_TOP_FLOOR)));
        assertEquals("Language 2", shown(a, a.getString(R.string.CONFIG_LANG_TYPE)));
        // Engine type is now 2, so the low-speed reservation row is gone.
        assertNull(row(a, a.getString(R.string.SERVICE_HAS_RES_FOR_LOW_SPEED)));
        // Expected bytes start from the board's page 0, with only the edited bytes replaced.
        byte[] want = board.page(0);
        want[0] = 0x63; // top floor 6, main floor 3
        want[1] = 0x41; // return floor 4
        want[0x10] = (byte) 0xBF; // + low-speed reservation, handicap, ISP speed bit
        want[0x11] = (byte) 0xD5; // + fire, man on board, - busy sensor, engine type 2
        want[0x12] = 0x78; // language 2
        want[0x13] = 0x57; // errors 5, gong 3
        want[0x1B] = 2; // floor offset
        // The whole page is compared, so any stray bit changed by a screen fails here.
        assertArrayEquals(want, ee.extractCurrentPage(0));

        // Clearing SCI0 and resuming redraws the rows without floor offset.
        ee.optSCI0(0);
        c.pause().resume();
        assertNull(row(a, a.getString(R.string.CONFIG_FLOOR_OFFSET)));
    }

    @Test
    public void doorsPickersSwitchesAndFloorSelectors() throws Exception {
        Board board = load();
        ActivityController<ActivityPorte> c = Robolectric.buildActivity(ActivityPorte.class).setup();
        ActivityPorte a = c.get();
        // Index 2 is stored as door option 2.
        pick(c, a.getString(R.string.DOORS_TYPE), 2);
        assertEquals(2, ee.doorOption());
        toggle(a, R.string.SERVICE_DOOR_CLOSED);
        toggle(a, R.string.SERVICE_DOOR_ENGINE);
        assertEquals(0, ee.closeDoor());
        assertEquals(0, ee.doorEngine());

        // two doors and a door option: one selector per floor 0..top floor (4)
        assertNotNull(row(a, floor(a, 4)));
        assertNull(row(a, floor(a, 5)));
        // In the default image floor 2 is an individual door.
        assertEquals("Individual door", shown(a, floor(a, 2)));
        pick(c, floor(a, 1), 4); // last entry: individual door
        assertEquals(1, ee.indDoor(1));
        // Index 3 clears floor 2's individual-door bit and stores door type 3.
        pick(c, floor(a, 2), 3);
        assertEquals(0, ee.indDoor(2));
        assertEquals(3, ee.doorType(2));

        toggle(a, R.string.DOORS_NR); // the per-floor rows follow the switch at once
        assertNull(row(a, floor(a, 0)));
        toggle(a, R.string.DOORS_NR);
        assertNotNull(row(a, floor(a, 0)));
        // The third toggle leaves two doors off.
        toggle(a, R.string.DOORS_NR);
        assertEquals(0, ee.optTwoDoors());
        assertNull(row(a, floor(a, 0)));
        // Door option 0 also hides the close-door and door-engine rows.
        pick(c, a.getString(R.string.DOORS_TYPE), 0);
        assertNull(row(a, a.getString(R.string.SERVICE_DOOR_CLOSED)));
        assertNull(row(a, a.getString(R.string.SERVICE_DOOR_ENGINE)));
        byte[] want = board.page(0);
        // In this image no bit of byte 0x10 stays set once door option, close door, engine and two
        // doors are all cleared.
        want[0x10] = 0;
        // 0x80 >> 1: only floor 1's individual-door bit.
        want[0x14] = 0x40;
        // Two bits per floor, first on top: 01 10 11 01, so floor 2 holds 3.
        want[0x16] = 0x6D;
        assertArrayEquals(want, ee.extractCurrentPage(0));
    }

    @Test
    public void timerPickersStoreTheTableValueTheyShow() throws Exception {
        // Default image: door option 1, auto return on, engine type 1.
        load();
        ActivityController<ActivityAllTimes> c = Robolectric.buildActivity(ActivityAllTimes.class).setup();
        ActivityAllTimes a = c.get();
        // door option 1, auto return on, engine type 1: door rows and the auto return time
        assertNull(row(a, a.getString(R.string.OLEO_AUTO_RETURN_TIME)));
        // Each timer picks the table's last-but-one entry and expects that table value stored.
        timer(c, R.string.KV_RUNNING_TIME, R.array.kv_time, ee::kvRunningTime);
        timer(c, R.string.PV_RUNNING_TIME, R.array.pv_time, ee::pvRunningTime);
        timer(c, R.string.BUSY_CAR_TIME, R.array.busy_time, ee::stdBusyCar);
        timer(c, R.string.GONG_TIME, R.array.gong_times, ee::gongTime);
        timer(c, R.string.NEXT_START_DELAY_TIME, R.array.next_start_delay, ee::nextStartDelayTime);
        timer(c, R.string.DOOR_OPENING_TIME, R.array.open_door_time, ee::doorOpeningTime);
        timer(c, R.string.DOOR_CLOSING_TIME, R.array.close_door_time, ee::doorClosingTime);
        timer(c, R.string.SMALL_DELAY_START_OPEN_TIME, R.array.open_start_delay, ee::smallDelayStartOpenTime);
        timer(c, R.string.SMALL_DELAY_END_OPEN_TIME, R.array.open_end_delay, ee::smallDelayEndOpenTime);
        timer(c, R.string.AUTO_RETURN_TIME, R.array.auto_return_time, ee::autoReturnTime);

        ee.doorOption(0); // no doors, engine type 4 (oleo): oleo return and exclusion rows
        ee.engType(4);
        c.pause().resume();
        assertNull(row(a, a.getString(R.string.DOOR_OPENING_TIME)));
        assertNull(row(a, a.getString(R.string.AUTO_RETURN_TIME)));
        // Index 6 stores 7, in minutes.
        pick(c, a.getString(R.string.OLEO_AUTO_RETURN_TIME), 6);
        assertEquals(7, ee.oleoAutoReturnTime()); // minutes
        assertEquals("7 min.", shown(a, a.getString(R.string.OLEO_AUTO_RETURN_TIME)));
        // The exclusion time row is shown for engine type 4.
        timer(c, R.string.TIME_EXCL_RES, R.array.time_excl_res, ee::exclResTime);
        ee.engType(0); // auto return on, engine type 0: a fixed "not selected" row
        c.pause().resume();
        assertEquals(a.getString(R.string.NOT_SELECTED), shown(a, a.getString(R.string.TIME_RETURN_DELAY)));
        // With auto return off, the return delay row disappears altogether.
        ee.hasAutoReturn(0);
        c.pause().resume();
        assertNull(row(a, a.getString(R.string.TIME_RETURN_DELAY)));
    }

    @Test
    public void phoneEditorsStorePaddedTextWhenLeftAndBinBlanks() throws Exception {
        // Default image, loaded into the image and the cache.
        load();
        ActivityController<ActivityPhone> c = Robolectric.buildActivity(ActivityPhone.class).setup();
        ActivityPhone a = c.get();
        // rows 0x4B00 + n: numbers 0-3 (pages 8, 9: 16 bytes each), then the APN (page 10)
        String[] typed = {"+4412345", "+3912", "0049301234567", "+972501234567", "web.example.it"};
        for (int n = 0; n < 5; n++) {
            // Number n lives in page 8 + n / 2 at offset n % 2 * 16 (n = 3: page 9, offset 16);
            // the APN, n = 4, takes all 32 bytes of page 10.
            int page = n < 4 ? 8 + n / 2 : 10, at = n < 4 ? n % 2 * 16 : 0, len = n < 4 ? 16 : 32;
            byte[] before = ee.extractCurrentPage(page);
            // Rows carry the ids 0x4B00 + n.
            ActivityController<? extends Activity> sub = open(c, a.findViewById(0x4B00 + n));
            AppDriver.find(sub.get().findViewById(android.R.id.content), PTREditText.class).setText(typed[n]);
            assertArrayEquals(before, ee.extractCurrentPage(page)); // stored only when left
            leave(c, sub);
            // "%-16s" left-aligns and pads with spaces, as the slot is stored.
            String want = String.format("%-" + len + "s", typed[n]);
            assertEquals(want, new String(ee.extractCurrentPage(page), at, len, StandardCharsets.ISO_8859_1));
            // The row shows the typed text without the padding.
            assertEquals(typed[n], phoneShown(a, n));
        }
        // The row's ImageView blanks slot 0 at once.
        AppDriver.find(a.findViewById(0x4B00), ImageView.class).performClick();
        // Slot 0 becomes 16 spaces.
        assertEquals(String.format("%16s", ""), new String(ee.extractCurrentPage(8), 0, 16, StandardCharsets.ISO_8859_1));
        AppDriver.find(a.findViewById(0x4B04), ImageView.class).performClick();
        // The APN page becomes 32 spaces.
        assertEquals(String.format("%32s", ""), new String(ee.extractCurrentPage(10), StandardCharsets.ISO_8859_1));
        assertEquals("", phoneShown(a, 0));
        // Only the cleared rows change; number 1 stays.
        assertEquals("+3912", phoneShown(a, 1));
    }

    @Test
    public void shabbatTimesAndStopSelector() throws Exception {
        Board board = load();
        ActivityController<ActivityShabbat> c = Robolectric.buildActivity(ActivityShabbat.class).setup();
        ActivityShabbat a = c.get();
        pick(c, a.getString(R.string.SHABBAT_BUSY_CAR_TIME), 7); // 130: 2 minutes
        pick(c, a.getString(R.string.SHABBAT_MAIN_BUSY_CAR_TIME), 3); // 20 seconds
        pick(c, a.getString(R.string.SHABBAT_BLINK_TIME), 10); // 12 seconds
        // Floor 3 takes value 3: both stop bits set.
        pick(c, floor(a, 3), 3); // stop up and down
        assertEquals("2 min", shown(a, a.getString(R.string.SHABBAT_BUSY_CAR_TIME)));
        assertEquals(3, ee.stopAtShabbat(3));
        byte[] want = board.page(4);
        // Floor 3 is the low pair, 0x03, of byte 0, which is now set.
        want[0] = (byte) 0xDB;
        // 0x82 is the units bit 0x80 plus 2, shown as 2 minutes.
        want[4] = (byte) 0x82;
        // 0x14 = 20, units bit clear: seconds.
        want[5] = 0x14;
        // Blink time 12 in the low nibble.
        want[6] = 0x0C;
        assertArrayEquals(want, ee.extractCurrentPage(4));
    }

    @Test
    public void adminSettingsBoardIdAndResetCounters() throws Exception {
        Board board = new Board();
        board.eeprom[80] = board.eeprom[82] = 1; // reset counts of 256 + 3 and 256 + 5
        // Loads the edited board instead of the default.
        load(board);
        // Set before the screen opens, so the board id row shows it.
        MainActivity.BoardId = "20240601";
        ActivityController<ActivityAdmin> c = Robolectric.buildActivity(ActivityAdmin.class).setup();
        ActivityAdmin a = c.get();
        // The counter labels are padded to 32 characters.
        assertEquals("259", shown(a, String.format("%-32s", "Hard Reset")));
        assertEquals("261", shown(a, String.format("%-32s", "Soft Reset")));
        for (int s : new int[]{R.string.ADMIN_BCP, R.string.ADMIN_RESERVATION, R.string.ADMIN_SHABBAT,
                R.string.ADMIN_SMS, R.string.ADMIN_INTERNET})
            toggle(a, s);
        // The channels row label starts with " - ".
        String channels = " - " + a.getString(R.string.ADMIN_SCI0_CHANNELS);
        // Index 1 stores channels 1.
        pick(c, channels, 1);
        assertEquals(1, ee.channels());
        pick(c, a.getString(R.string.ADMIN_MAP), 9);
        assertEquals(9, ee.sigMap());
        pick(c, a.getString(R.string.ADMIN_BOARD_TYPE), 2);
        assertEquals(2, ee.boardType());

        // Turning SCI0 off hides the channels row.
        toggle(a, R.string.ADMIN_SCI0);
        assertNull(row(a, channels));
        ((ViewGroup) row(a, "SCI2")).getChildAt(1).performClick();
        // With SCI2 off, the SMS and Internet rows are hidden.
        assertNull(row(a, a.getString(R.string.ADMIN_SMS)));
        assertNull(row(a, a.getString(R.string.ADMIN_INTERNET)));
        ((ViewGroup) row(a, "SCI2")).getChildAt(1).performClick();
        assertNotNull(row(a, a.getString(R.string.ADMIN_SMS)));
        byte[] want = board.page(0);
        // The low nibble holds sigMap 9.
        want[1] = 0x09;
        want[0x12] = (byte) 0x84;
        // Errors 3 over 0xF0, gong 1 under 0x06, and the SCI0 bit 0x01 clear.
        want[0x13] = 0x32;
        // Board type 2 in the high nibble, and booking 0x01.
        want[0x1C] = 0x21;
        assertArrayEquals(want, ee.extractCurrentPage(0));

        // The board id row opens a text editor screen.
        ActivityController<? extends Activity> sub = open(c, row(a, a.getString(R.string.ADMIN_BOARD_ID)));
        AppDriver.find(sub.get().findViewById(android.R.id.content), PTREditText.class).setText("20250102");
        // The edit is kept only when the editor is left.
        assertEquals("20240601", MainActivity.BoardId);
        leave(c, sub);
        assertEquals("20250102", MainActivity.BoardId);
        assertEquals("20250102", shown(a, a.getString(R.string.ADMIN_BOARD_ID)));
    }

    @Test
    public void lastErrorsShowRecordsUntilTheFirstEmpty() {
        Board board = load();
        byte[] p3 = board.page(3); // 03 02, 01 00, 11 04, then an empty record
        p3[8] = 3; // a record after the empty one is not shown
        // Page 3 is a hex page, so it goes back as hex and is then cached, as a read leaves it.
        ee.setEEpromPage(3, Board.toHex(p3).getBytes());
        ee.cacheEEprom();
        ActivityLastErrs a = Robolectric.buildActivity(ActivityLastErrs.class).setup().get();
        ViewGroup list = a.findViewById(R.id.last_errs_linear_layout);
        String[][] want = {{"[72] " + a.getString(R.string.TIMER_KV), "Fl.   2"},
                {"[70] " + a.getString(R.string.CONTACTORS_LOCKED), "Fl.   0"},
                {"[85] " + a.getString(R.string.RESET_ERROR), "Fl.   4"}};
        // Three records, plus the blank row that comes first.
        assertEquals(1 + want.length, list.getChildCount()); // a blank row first
        for (int i = 0; i < want.length; i++) {
            // Index i + 1 skips the blank row.
            ViewGroup r = (ViewGroup) list.getChildAt(i + 1);
            assertEquals(want[i][0], ((TextView) r.getChildAt(0)).getText().toString());
            assertEquals(want[i][1], ((TextView) r.getChildAt(1)).getText().toString());
        }
    }

    /** Loads the board image into the EEprom singleton, as a read from the board leaves it. */
    private Board load() {
        // Loads the default board image.
        return load(new Board());
    }

    private Board load(Board board) {
        for (int p = 0; p < 16; p++)
            ee.setEEpromPage(p, p > 7 && p < 15 ? board.page(p) : Board.toHex(board.page(p)).getBytes());
        // Cached only after every page is written, so the cache matches the image.
        ee.cacheEEprom();
        return board;
    }

    /** Picks the timer row's last-but-one entry: the table value is stored. */
    private static void timer(ActivityController<?> c, int label, int array, IntSupplier stored) throws Exception {
        // The timer's values come from the integer-array resource.
        int[] table = c.get().getResources().getIntArray(array);
        // The last-but-one index is picked; the table value there must be what is stored, not the
        // index.
        pick(c, c.get().getString(label), table.length - 2);
        assertEquals(c.get().getString(label), table[table.length - 2], stored.getAsInt());
    }

    private static String floor(Activity a, int f) {
        // "%2d" pads the floor number to two places, so floor 4 gives the label, a space and " 4".
        return String.format("%s %2d", a.getString(R.string.FLOOR), f);
    }

    /** The row whose label is label, or null. */
    private static ViewGroup row(Activity a, String label) {
        // The view whose text is the label; the row is its parent.
        View v = AppDriver.find(a.findViewById(android.R.id.content), label);
        return v == null ? null : (ViewGroup) v.getParent();
    }

    private static String shown(Activity a, String label) {
        // The row's second child holds the value, compared trimmed.
        return ((TextView) row(a, label).getChildAt(1)).getText().toString().trim();
    }

    private static String phoneShown(Activity a, int n) {
        // A phone row's first child is a line whose third child shows the number.
        ViewGroup line = (ViewGroup) ((ViewGroup) a.findViewById(0x4B00 + n)).getChildAt(0);
        return ((TextView) line.getChildAt(2)).getText().toString().trim();
    }

    private static void toggle(Activity a, int label) {
        // The row's second child is the switch.
        row(a, a.getString(label)).getChildAt(1).performClick();
    }

    /** Taps the row; builds the screen it starts. */
    private static ActivityController<? extends Activity> open(ActivityController<?> screen, View row) throws Exception {
        // The tap starts the sub-screen for a result.
        row.performClick();
        Intent in = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        // Built with the same intent, so its extras reach the new screen.
        return Robolectric.buildActivity(Class.forName(in.getComponent().getClassName()).asSubclass(Activity.class), in).setup();
    }

    /** Leaves the picker screen and comes back to the screen. */
    private static void leave(ActivityController<?> screen, ActivityController<?> sub) {
        // Destroying the sub-screen and resuming the parent redraws the parent's rows from the
        // image.
        sub.pause().stop().destroy();
        screen.pause().resume();
    }

    /**
     * Opens the row's picker (labelled as the row, starting on the value the row shows), scrolls it
     * to index through the picker's own change path, leaves it; the row then shows the picked entry.
     */
    private static void pick(ActivityController<?> screen, String label, int index) throws Exception {
        Activity a = screen.get();
        // What the row shows before the pick, to check that the picker opens on it.
        String before = shown(a, label);
        ActivityController<? extends Activity> sub = open(screen, row(a, label));
        NumberPicker np = AppDriver.find(sub.get().findViewById(android.R.id.content), NumberPicker.class);
        String[] labels = np.getDisplayedValues();
        // The picker's own label must be the end of the row label.
        assertTrue(label, label.endsWith(((TextView) ((ViewGroup) np.getParent()).getChildAt(0)).getText().toString().trim()));
        // The picker must open on the value the row shows.
        assertEquals(label, bare(before), bare(labels[np.getValue()]));
        // setValueInternal is private; passing true makes the picker call its change listener, as
        // a user scroll does.
        Method scroll = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        scroll.setAccessible(true);
        scroll.invoke(np, index, true);
        leave(screen, sub);
        // After leaving, the row shows the picked entry.
        assertEquals(label, bare(labels[index]), bare(shown(a, label)));
    }

    /** A shown value without spaces and dots ("  1 min." and " 1 min" read the same). */
    private static String bare(String s) {
        // Drops spaces and dots so that padded and dotted forms compare equal.
        return s.replaceAll("[ .]", "");
    }
}
