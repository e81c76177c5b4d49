/*
 * Runs each board screen against a classic board that has already been connected and read: runs,
 * admin, errors, logger, status and EEPROM. Each test taps buttons, answers dialogs, and waits
 * with BoardHost.idleUntil until the views show the expected values. It then checks the exact
 * commands the board received, in order, through last. A layout's contents are compared as one
 * string built by texts, which joins every TextView under the layout with a '|' after each.
 */
package com.ixnetro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BoardScreensTest {
    /**
     * One count row as two TextViews. The first holds ten spaces and the label left-aligned in 32
     * characters; the second holds the count right-aligned in 10. Each '|' is the separator that
     * texts appends.
     */
    private static final String ROW = "%10s%-32s|%10d|";

    @Test
    public void runsScreenShowsUpdatesAndClearsTheCounts() {
        BoardHost board = connected();
        ActivityRuns runs = Robolectric.buildActivity(ActivityRuns.class).setup().get();
        View rows = runs.findViewById(R.id.runs_linear_layout);
        assertEquals(runRows(runs, 123, 12, 117, 11), texts(rows));

        for (int at : new int[]{66, 68, 72, 74}) board.board.eeprom[at] = 1; // each count grows by 256
        board.board.answer("@03"); // the car runs up to floor 3
        tap(runs, R.id.update_runs_btn);
        // Besides the extra 256, the run up to floor 3 adds one to both up counts: 123+256+1=380
        // and 12+256+1=269. The down counts gain only 256: 117+256=373 and 11+256=267.
        BoardHost.idleUntil(() -> texts(rows).equals(runRows(runs, 380, 269, 373, 267)));

        tap(runs, R.id.clear_runs_btn);
        // button1 confirms the clear. A second dialog, titled as cleared, then appears and is
        // dismissed with button2. After that, only the counts since the last clear read 0 and the
        // totals stay.
        AppDriver.pressDialog(android.R.id.button1);
        assertEquals(runs.getString(R.string.dialog_cleared_runs_title), AppDriver.dialogTitle(ShadowDialog.getLatestDialog()));
        AppDriver.pressDialog(android.R.id.button2);
        BoardHost.idleUntil(() -> texts(rows).equals(runRows(runs, 380, 0, 373, 0)));
        // The board's last four commands: the run to floor 3, a read of page 2 for the update, the
        // clear, and a read of page 2 again.
        assertEquals(Arrays.asList("@03", "R0240", "CR", "R0240"), last(board, 4));
    }

    @Test
    public void adminButtonsResetTheBoardWhenConnected() {
        BoardHost board = BoardHost.classic(true);
        MainActivity main = AppDriver.startMain();
        ActivityController<ActivityAdmin> screen = Robolectric.buildActivity(ActivityAdmin.class).setup();
        ActivityAdmin admin = screen.get();
        for (int id : new int[]{R.id.reset_eeprom, R.id.reset_runs, R.id.reset_reset_count}) {
            // The toast record is reset for each button, so the assertion sees that button's own
            // toast and not an earlier one.
            ShadowToast.reset();
            tap(admin, id);
            assertEquals("@: NON Connesso", ShadowToast.getTextOfLatestToast());
        }
        assertNull(ShadowDialog.getLatestDialog()); // no confirmation: nothing can be sent

        AppDriver.connectAndRead(main, board);
        // Pausing and resuming lets the admin screen show the counts read during connect;
        // resets(3, 5) builds the hard and soft reset rows.
        screen.pause().resume();
        View rows = admin.findViewById(R.id.linear_layout);
        assertTrue(texts(rows).contains(resets(3, 5)));

        tap(admin, R.id.reset_reset_count);
        AppDriver.pressDialog(android.R.id.button1);
        AppDriver.pressDialog(android.R.id.button2);
        BoardHost.idleUntil(() -> texts(rows).contains(resets(0, 0)));
        // count(80, 2) and count(82, 2) read the board's two reset counters, which must both be
        // zero after the reset.
        assertEquals(0, board.board.count(80, 2) + board.board.count(82, 2));
        assertEquals(123, board.board.count(64, 4)); // the runs half is kept
        tap(admin, R.id.reset_runs);
        AppDriver.pressDialog(android.R.id.button1);
        AppDriver.pressDialog(android.R.id.button2);
        // Resetting runs ends with a read of page 2, and the board's page 2 is then all zero.
        BoardHost.idleUntil(() -> last(board, 1).get(0).equals("R0240"));
        assertArrayEquals(new byte[32], board.board.page(2));

        tap(admin, R.id.reset_eeprom);
        AppDriver.pressDialog(android.R.id.button1);
        assertEquals(admin.getString(R.string.dialog_eeprom_reset), AppDriver.dialogTitle(ShadowDialog.getLatestDialog()));
        // An EEPROM reset writes all sixteen pages, S00 through S0F. Waiting for S0F means the
        // last write has arrived before the sixteen are checked.
        BoardHost.idleUntil(() -> last(board, 1).get(0).startsWith("S0F"));
        // %064d of 0 gives sixty-four '0' characters, the hex form of a 32-byte zero page. Page p
        // is written as S0 plus its upper-case hex digit, so p=10 gives S0A.
        String zeros = String.format("%064d", 0);
        for (int p = 0; p < 16; p++)
            assertEquals("S0" + Integer.toHexString(p).toUpperCase() + zeros, last(board, 16).get(p));
    }

    @Test
    public void errorsScreenShowsReloadsAndClearsTheCounters() {
        BoardHost board = connected();
        ActivityErrs errs = Robolectric.buildActivity(ActivityErrs.class).setup().get();
        View rows = errs.findViewById(R.id.errs_linear_layout);
        String kv = errs.getString(R.string.TIMER_KV) + "|";
        String doorTwoOpen = errs.getString(R.string.TIMER_ERR_DOOR_TWO_OPEN) + "|";
        // Each error row is a label followed by its count, so a counter appears as label|count| in
        // the joined text. KV starts at 3 and door two open at 2.
        assertTrue(texts(rows).contains(kv + "3|"));
        assertTrue(texts(rows).contains(doorTwoOpen + "2|"));

        // Page 1 starts at byte 32, so this sets offset 0x13 within page 1, the byte the KV count
        // is read from.
        board.board.eeprom[32 + 0x13] = 4; // the board counts a KV timer error
        tap(errs, R.id.reload_err_btn);
        BoardHost.idleUntil(() -> texts(rows).contains(kv + "4|"));

        tap(errs, R.id.clear_err_btn);
        AppDriver.pressDialog(android.R.id.button1);
        assertEquals(errs.getString(R.string.dialog_cleared_errs_title), AppDriver.dialogTitle(ShadowDialog.getLatestDialog()));
        AppDriver.pressDialog(android.R.id.button2);
        BoardHost.idleUntil(() -> texts(rows).contains(kv + "0|"));
        // After the clear, no count of 1 or more may appear between two separators.
        assertFalse(texts(rows).matches(".*\\|[1-9][0-9]*\\|.*"));
        // Clearing writes page 1 as 64 zero characters and then reads it back with R0140.
        assertEquals(Arrays.asList("S01" + String.format("%064d", 0), "R0140"), last(board, 2));
    }

    @Test
    public void loggerCallsTheCarShowsDebugLinesAndSharesThem() {
        BoardHost board = connected();
        ActivityLogger logger = Robolectric.buildActivity(ActivityLogger.class).setup().get();
        TextView text = logger.findViewById(R.id.logger_text);
        View floors = logger.findViewById(R.id.logger_selector_panel);
        tap(logger, R.id.start_btn);
        // Floor buttons in the selector panel use the floor number as view id, so id 2 calls floor
        // 2.
        floors.findViewById(2).performClick();
        BoardHost.idleUntil(() -> text.getText().toString().contains("RUN UP 00 -> 02"));

        tap(logger, R.id.stop_btn);
        floors.findViewById(1).performClick();
        BoardHost.idleUntil(() -> last(board, 1).get(0).equals("@01"));
        // Starting debug sends DBGSTART before the call, and stopping sends DBGSTOP, so no RUN
        // DOWN line reaches the text for the later call to floor 1.
        assertEquals(Arrays.asList("DBGSTART", "@02", "DBGSTOP", "@01"), last(board, 4));
        assertFalse(text.getText().toString().contains("RUN DOWN"));

        assertShared(logger, R.id.snd_btn, text);
        tap(logger, R.id.clear_btn);
        assertEquals("", text.getText().toString());
    }

    @Test
    public void statusScreenShowsDebugReplyAndEEpromReport() {
        connected();
        ActivityStatus status = Robolectric.buildActivity(ActivityStatus.class).setup().get();
        TextView text = status.findViewById(R.id.status_text);
        tap(status, R.id.dbg_btn);
        BoardHost.idleUntil(() -> text.getText().toString().contains("FLOOR 00 UP 123 DOWN 117 DBG OFF"));

        tap(status, R.id.eeprom_btn);
        String report = text.getText().toString();
        // at moves past each match, so the sections must appear in this order, each after position
        // 0.
        int at = 0;
        for (String section : new String[]{"*Admin*", "*Config*", "*Porte*", "*Tempi*", "*Errors*", "*Last Errors*"})
            assertTrue(section, (at = report.indexOf(section, at)) > 0);
        assertTrue(report.contains(status.getString(R.string.TIMER_KV) + ": 3\n"));
        assertTrue(report.contains(String.format("[72] %s: %s   2\n", status.getString(R.string.TIMER_KV), status.getString(R.string.floor_abbr))));
        assertTrue(report.contains("20240601"));

        assertShared(status, R.id.snd_btn, text);
        tap(status, R.id.clear_btn);
        assertEquals("", text.getText().toString());
    }

    @Test
    public void eepromScreenReadsPagesInSixteenCharacterLines() {
        BoardHost board = connected();
        ActivityEEprom eeprom = Robolectric.buildActivity(ActivityEEprom.class).setup().get();
        TextView text = eeprom.findViewById(R.id.eeprom_text);
        View pages = eeprom.findViewById(R.id.eeprom_selector_panel);
        // Page 2 is shown as hex and page 8 as its raw characters. Each comes after an @PAGE
        // header and is cut into 16-character lines ending in CRLF, so page 2's 64 hex characters
        // become four lines.
        pages.findViewById(2).performClick();
        String lines = "(.{16})", eol = "$1\r\n";
        String page2 = "\n@PAGE 02\r\n" + Board.toHex(board.board.page(2)).replaceAll(lines, eol);
        BoardHost.idleUntil(() -> text.getText().toString().equals(page2));
        pages.findViewById(8).performClick();
        String page8 = "\n@PAGE 08\r\n" + new String(board.board.page(8)).replaceAll(lines, eol);
        BoardHost.idleUntil(() -> text.getText().toString().equals(page2 + page8));
        // R0240 and R0820 are the two reads the taps on pages 2 and 8 sent.
        assertEquals(Arrays.asList("R0240", "R0820"), last(board, 2));
        tap(eeprom, R.id.clear_btn);
        assertEquals("", text.getText().toString());
    }

    /** A classic board, connected from the main screen with its EEPROM read into the app. */
    private static BoardHost connected() {
        BoardHost board = BoardHost.classic(true);
        AppDriver.connectAndRead(AppDriver.startMain(), board);
        return board;
    }

    /** Send hands the screen's whole text (now ending in "send ...") to WhatsApp. */
    private static void assertShared(Activity a, int sendId, TextView text) {
        tap(a, sendId);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals(text.getText().toString(), share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(text.getText().toString().endsWith("send ...\r\n"));
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        BoardHost.idleUntil(() -> true);
    }

    private static List<String> last(BoardHost board, int n) {
        List<String> r = board.board.received;
        // The sublist is copied to an array while holding the board's monitor, so the returned
        // list no longer depends on received as it keeps growing. n must not exceed the number of
        // commands received.
        synchronized (board.board) {
            return Arrays.asList(r.subList(r.size() - n, r.size()).toArray(new String[0]));
        }
    }

    private static String runRows(Activity a, int upTotal, int upSince, int downTotal, int downSince) {
        String total = a.getString(R.string.TOTAL), since = a.getString(R.string.SINCE_NULL);
        // The runs layout reads as a '-' header, the up label, the total and since rows, then the
        // same for down.
        return String.format("-|" + a.getString(R.string.runs_up) + "|" + ROW + ROW + "-|" + a.getString(R.string.runs_down) + "|" + ROW + ROW,
                "", total, upTotal, "", since, upSince, "", total, downTotal, "", since, downSince);
    }

    private static String resets(int hard, int soft) {
        return String.format("%-32s|%10d|%-32s|%10d|", "Hard Reset", hard, "Soft Reset", soft);
    }

    /** The texts of all text views under v, each followed by '|'. */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }
}
