package com.ixnetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The EEPROM read chain and the line splitting under it. */
@RunWith(RobolectricTestRunner.class)
public class EEpromReaderTest {
    private static final List<String> CHAIN = Arrays.asList(
            "R0F40", "VERSION", "R0040", "R0140", "R0240", "R0340", "R0440", "R0820", "R0920", "R0a20");

    @Test
    public void unprogrammedBoardStopsAfterVersion() {
        Board board = new Board();
        Arrays.fill(board.eeprom, 15 * 32 + 24, 16 * 32, (byte) 0xFF);
        Message m = read(board, Collections.emptyMap(), false);
        assertEquals(Arrays.asList("R0F40", "VERSION"), board.received);
        assertEquals(0x8000 | 0x20000, m.arg1);
        assertEquals(128, m.arg2);
        assertEquals("[Version]", new TreeMap<>((Map<?, ?>) m.obj).keySet().toString());
    }

    @Test
    public void wrongLengthReplyFailsItsStepOnly() {
        // page 0 must be 64 characters (32 is refused there), the other pages 32 or 64
        String[][] cases = {{"R0040", Board.toHex(new byte[16]), "1"}, {"R0140", "ERR", "2"}};
        for (String[] c : cases) {
            Board board = new Board();
            Message m = read(board, Map.of(c[0], c[1]), false);
            assertEquals(CHAIN, board.received);
            assertEquals(c[0], (0x3871F & ~Integer.parseInt(c[2])), m.arg1);
            assertEquals(129, m.arg2);
            assertEquals(9, ((Map<?, ?>) m.obj).size());
        }
        // a header of the wrong length still asks VERSION, then the chain ends
        Board board = new Board();
        Message m = read(board, Map.of("R0F40", "0001020304050607"), false);
        assertEquals(Arrays.asList("R0F40", "VERSION"), board.received);
        assertEquals(0x20000, m.arg1);
        assertEquals(129, m.arg2);
    }

    @Test
    public void chainThatEndsBeforeTheReaderWaitsIsStillReported() {
        // the board's replies are handled at once, on the writing thread, so the chain ends first
        Board board = new Board();
        Arrays.fill(board.eeprom, 15 * 32 + 24, 16 * 32, (byte) 0xFF);
        read(board, Collections.emptyMap(), true);
        assertEquals(Arrays.asList("R0F40", "VERSION"), board.received);
    }

    @Test
    public void btReaderDropsEmptyCrAtEchoAndOverlongLines() throws Exception {
        String max = "y".repeat(1024);
        // bytes of 0x80 and up come through as they are (an APN "\u00e9" in UTF-8, an erased 0xFF)
        String in = "\r\n\nATE0\r\nO\rK\r\n\u00c3\u00a9\u00ff\nA\n" + "x".repeat(1025) + "\n" + max + "\nAT\n";
        List<String> lines = new ArrayList<>();
        Handler h = new Handler(Looper.getMainLooper(), msg -> {
            assertEquals(7, msg.what);
            assertEquals(((byte[]) msg.obj).length, msg.arg1);
            return lines.add(new String((byte[]) msg.obj, StandardCharsets.ISO_8859_1));
        });
        BTReader reader = new BTReader(new ByteArrayInputStream(in.getBytes(StandardCharsets.ISO_8859_1)));
        reader.setHandler(h, 7);
        reader.start();
        reader.join(10_000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("OK", "\u00c3\u00a9\u00ff", "A", max), lines);

        // a read that fails (the link is lost) ends the thread
        BTReader lost = new BTReader(new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("link lost");
            }
        });
        lost.start();
        lost.join(10_000);
        assertFalse(lost.isAlive());
    }

    /**
     * Runs an EEpromReader over a link to the board, with some replies replaced; returns its report.
     * Replies are posted to the main looper, or with direct handled at once on the writing thread.
     */
    private static Message read(Board board, Map<String, String> replaced, boolean direct) {
        Message[] report = new Message[1];
        Handler h = new Handler(Looper.getMainLooper(), msg -> (report[0] = Message.obtain(msg)) != null);
        EEpromReader reader = new EEpromReader(new Link(board, replaced, direct), h, 0x86);
        reader.start();
        BoardHost.idleUntil(() -> report[0] != null);
        assertEquals(0x86, report[0].what);
        return report[0];
    }

    /** The transport: every line written goes to the board, each reply line to the current handler. */
    private static class Link extends BTGeneric {
        private final Board board;
        private final Map<String, String> replaced;
        private final boolean direct;
        private Handler handler;
        private int state;

        Link(Board board, Map<String, String> replaced, boolean direct) {
            this.board = board;
            this.replaced = replaced;
            this.direct = direct;
        }

        @Override
        public synchronized void setHandler(Handler h, int state) {
            handler = h;
            this.state = state;
        }

        @Override
        public synchronized void write(byte[] data) {
            String line = new String(data, StandardCharsets.ISO_8859_1).trim();
            List<String> replies = board.answer(line);
            if (replaced.containsKey(line)) replies = Collections.singletonList(replaced.get(line));
            for (String r : replies)
                if (handler != null) {
                    Message m = handler.obtainMessage(state, r.length(), -1, r.getBytes(StandardCharsets.ISO_8859_1));
                    if (direct) handler.dispatchMessage(m);
                    else m.sendToTarget();
                }
        }
    }
}
