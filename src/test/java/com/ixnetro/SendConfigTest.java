/*
 * Tests of the Send flow against a simulated board. After connecting and reading, the test edits
 * the image, taps Send, confirms, and dismisses the page dialogs in turn. The board must receive
 * frames only for pages that changed: hex pages as S plus the page number and 64 hex characters,
 * text pages as raw text. It also checks that Send is refused when not connected or when options
 * contradict, and that Clear empties the log only after confirming.
 */
package com.ixnetro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ixnetro.config.SubActivityConfig_TopFloor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SendConfigTest {
    @Test
    public void sendsOnlyTheChangedPagesEachWithItsDialog() {
        // Starts the simulated board.
        BoardHost board = BoardHost.classic(true);
        MainActivity main = AppDriver.startMain();
        // Connects and reads the board, so the EEprom image and its cache match it.
        AppDriver.connectAndRead(main, board);
        // top floor 6 (stored 5) picked on the Config screen; a new APN as the Phone screen stores it
        SubActivityConfig_TopFloor top = Robolectric.buildActivity(SubActivityConfig_TopFloor.class).setup().get();
        NumberPicker np = AppDriver.find(top.getWindow().getDecorView(), NumberPicker.class);
        // Calls the listener the way a scroll would: index 4 to index 5.
        shadowOf(np).getOnValueChangeListener().onValueChange(np, 4, 5);
        EEprom.getInstance().optAPN("web.example".getBytes());
        // Dialog titles indexed by page number: one array for a sent page, one for an unchanged
        // page.
        String[] sent = main.getResources().getStringArray(R.array.page_sent);
        String[] same = main.getResources().getStringArray(R.array.page_not_modified);
        // Lines the board had before this send; only later ones are compared.
        int from = board.board.received.size();

        // Pages 0, 4, 8, 9, 10 and 15 are reported in order; only pages 0 and 10 changed.
        assertEquals(Arrays.asList(sent[0], same[4], same[8], same[9], sent[10], same[15]), send(main));
        // Byte 0 is 0x50: 5 in the top floor nibble (mask 0xF0), as picked above.
        byte[] page0 = Board.fromHex("5001141E0A0A050A0A0A3C05140500003C0F7433200061800000000112000000");
        byte[] apn = "web.example                     ".getBytes();
        // Page 0 goes as S00 plus hex and page 10 as S0A plus its 32 raw bytes; VERSION is the
        // probe added by framesSince.
        assertEquals(Arrays.asList("S00" + Board.toHex(page0), "S0A" + new String(apn), "VERSION"), framesSince(board, from));
        // The board's own image now holds the sent pages.
        assertArrayEquals(page0, board.board.page(0));
        assertArrayEquals(apn, board.board.page(10));

        from = board.board.received.size();
        // Nothing changed since the last send: every dialog reports an unchanged page.
        assertEquals(Arrays.asList(same[0], same[4], same[8], same[9], same[10], same[15]), send(main));
        // No S frames this time, only the probe.
        assertEquals(Arrays.asList("VERSION"), framesSince(board, from));
    }

    @Test
    public void refusesToSendWhenNotConnectedOrInconsistent() {
        // A fresh start with no board connected.
        MainActivity main = AppDriver.startMain();
        main.findViewById(R.id.ee_update).performClick();
        // A toast refuses the send.
        assertEquals("@: " + main.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast());

        BoardHost board = BoardHost.classic(true);
        AppDriver.connectAndRead(main, board);
        EEprom.getInstance().manOnBoard(1); // with auto return on, as on the board
        int from = board.board.received.size();
        main.findViewById(R.id.ee_update).performClick();
        // The check stops the send with an alert that names the conflicting options.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.inconsistent_config), AppDriver.dialogTitle(alert));
        assertEquals("man on board option inconsitent with auto return",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // The negative button opens no further dialog and sends nothing.
        AppDriver.pressDialog(android.R.id.button2);
        assertSame(alert, ShadowDialog.getLatestDialog());
        // Only the probe reached the board.
        assertEquals(Arrays.asList("VERSION"), framesSince(board, from));
    }

    @Test
    public void clearsTheLogAfterConfirming() {
        MainActivity main = AppDriver.startMain();
        // Clearing first asks for confirmation.
        main.findViewById(R.id.main_clear_text_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.dialog_clear_screen), AppDriver.dialogTitle(confirm));
        // The log still holds its start lines before confirming.
        assertTrue(AppDriver.log(main).contains("API Version"));
        // The positive button empties the log.
        AppDriver.pressDialog(android.R.id.button1);
        assertEquals("", AppDriver.log(main));
    }

    /** Taps Send, confirms, then OKs each page dialog in turn; returns their titles. */
    private static List<String> send(MainActivity main) {
        main.findViewById(R.id.ee_update).performClick();
        assertEquals(main.getString(R.string.dialog_send_data), AppDriver.dialogTitle(ShadowDialog.getLatestDialog()));
        // The dialog that was answered; the loop below watches for a newer one.
        Dialog d = AppDriver.pressDialog(android.R.id.button1);
        List<String> titles = new ArrayList<>();
        // Each answer that opens a new dialog adds its title; the loop ends when an answer opens
        // none.
        while (ShadowDialog.getLatestDialog() != d) {
            titles.add(AppDriver.dialogTitle(d = ShadowDialog.getLatestDialog()));
            AppDriver.pressDialog(android.R.id.button2);
        }
        return titles;
    }

    /** The lines the board got since index from, closed by a VERSION probe so that all have arrived. */
    private static List<String> framesSince(BoardHost board, int from) {
        // Written through the app's shared link, after every frame of the send.
        MainActivity.btObj.write("VERSION\n");
        // A VERSION at or after from is required, so an earlier probe does not count.
        BoardHost.idleUntil(() -> board.board.received.lastIndexOf("VERSION") >= from);
        // Copied, so lines that arrive later do not change the result.
        return new ArrayList<>(board.board.received.subList(from, board.board.received.size()));
    }
}
