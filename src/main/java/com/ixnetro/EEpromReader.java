/*
 * Runs a fixed sequence of text commands over the Bluetooth object, one at a time, to read a
 * device's EEPROM header, its version reply and, for a programmed board, eight data pages, and
 * reports the outcome to the caller's Handler. run() registers commHandler for the first reply and
 * writes R0F40. Every reply then arrives through commHandler, whose handleMessage picks a handler
 * method by msg.what; each handler stores its result, registers commHandler under the next state
 * code and writes the next command. The order is R0F40, VERSION, then R0040, R0140, R0240, R0340,
 * R0440, R0820, R0920 and R0a20; the version handler ends the chain early unless the board is
 * programmed and no step failed, and the page 10 handler always ends it. gRETVALUE, SEARCH_STATUS,
 * map and finished are shared between those handlers and run(), which all hold the object's lock
 * while using them, and run() waits for finished before sending one message with the collected
 * results.
 */
package com.ixnetro;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

class EEpromReader extends Thread {
    /**
     * The header page counts as programmed only when bytes 48 to 63, turned into printable text,
     * equal this string exactly.
     */
    private static final String PROGRAMMED = "0001020304050607";

    /**
     * Message.what codes, one per expected reply; each is passed to setHandler just before its
     * command is written, so handleMessage can tell which reply has arrived. The if-chain in
     * handleMessage relies on all of them being distinct.
     */
    private final int state_R0f40 = 0xf40;
    private final int state_R0a20 = 0xa20;
    private final int state_R0920 = 0x920;
    private final int state_R0820 = 0x820;
    private final int state_R0440 = 0x440;
    private final int state_R0340 = 0x340;
    private final int state_R0240 = 0x240;
    private final int state_R0140 = 0x140;
    private final int state_R0040 = 0x40;
    private final int state_VERS = 0xaa40;

    /**
     * One bit per step that succeeded: the PAGE_xx_OK bit of each page read, PROG_OK for the
     * programmed signature and VERS_OK for the version.
     */
    private int gRETVALUE = 0;
    /**
     * Stays SEARCH_OK unless a step fails, which sets SEARCH_FAILED; a failed page read does not stop the chain.
     */
    private int SEARCH_STATUS = MainActivity.SEARCH_OK;
    /** Set when the chain ends, so run() does not wait for a notify() that has already come. */
    private boolean finished = false;
    /**
     * The what code of the single result message sent to handler at the end of run().
     */
    private final int state;
    private final BTGeneric btObj;
    private final Handler handler;
    /**
     * Shared page store; each page that passes its check is saved under its page number: 0 to 4,
     * 8, 9, 10, or 15 for the header.
     */
    private final EEprom ee = EEprom.getInstance();
    /**
     * Created together with the reader, so its messages are handled on the looper of the thread
     * that constructed the reader, not on this Thread, which only waits.
     */
    private final MyHandler commHandler = new MyHandler(this);
    /**
     * Results handed to the caller: keys Page00 to Page0a for pages read, BoardId and Version; a
     * step that fails leaves its key out.
     */
    private final HashMap<String, String> map;

    /**
     * Holds only a weak reference to the reader, so a queued reply does not keep it reachable;
     * once the reader is collected, replies are dropped.
     */
    static class MyHandler extends Handler {
        private final WeakReference<EEpromReader> mReader;

        MyHandler(EEpromReader reader) {
            mReader = new WeakReference<>(reader);
        }

        /**
         * Routes each reply by msg.what to its handler method; msg.obj is cast to the reply bytes,
         * and a what that matches no state is ignored.
         */
        public void handleMessage(Message msg) {
            EEpromReader reader = mReader.get();
            if (reader == null)
                return;
            if (msg.what == reader.state_R0f40) {
                reader.handleEEpromInitialized((byte[]) msg.obj);
            } else if (msg.what == reader.state_R0a20) {
                reader.handleEEpromPage0a((byte[]) msg.obj);
            } else if (msg.what == reader.state_R0920) {
                reader.handleEEpromPage09((byte[]) msg.obj);
            } else if (msg.what == reader.state_R0820) {
                reader.handleEEpromPage08((byte[]) msg.obj);
            } else if (msg.what == reader.state_R0440) {
                reader.handleEEpromPage04((byte[]) msg.obj);
            } else if (msg.what == reader.state_R0340) {
                reader.handleEEpromPage03((byte[]) msg.obj);
            } else if (msg.what == reader.state_R0240) {
                reader.handleEEpromPage02((byte[]) msg.obj);
            } else if (msg.what == reader.state_R0140) {
                reader.handleEEpromPage01((byte[]) msg.obj);
            } else if (msg.what == reader.state_R0040) {
                reader.handleEEpromPage00((byte[]) msg.obj);
            } else if (msg.what == reader.state_VERS) {
                reader.handleVersion((byte[]) msg.obj);
            }
        }
    }

    public EEpromReader(final BTGeneric btObj, final Handler handler, int state) {
        this.btObj = btObj;
        this.handler = handler;
        this.state = state;
        map = new HashMap<>();
    }

    /**
     * Returns the reply as printable text when it holds exactly 64 or 32 bytes; otherwise it logs
     * the error with the location text given by the caller and returns null, which every caller
     * treats as a failed read.
     */
    private StringBuilder dataCheck(byte[] data, String line) {
        StringBuilder text;
        if (data == null) {
            logMsg(String.format(Locale.getDefault(), "%-12s: <<%s>>  %s ", "ERROR", "text is null", line));
            return null;
        } else if (data.length != 64 && data.length != 32) {
            text = Hex.buildPrintable(data);
            logMsg(String.format(Locale.getDefault(), "%-12s: %s <<%s>> %s %d", "ERROR", "illegal length",
                    text.toString(), line, data.length));
            return null;
        } else {
            return Hex.buildPrintable(data);
        }
    }

    /**
     * Last link of the chain: stores page 10 if valid, then sets finished before notify() so run()
     * stops waiting whether or not this read succeeded.
     */
    private synchronized void handleEEpromPage0a(byte[] data) {
        btObj.setHandler(null, -1);

        StringBuilder text = dataCheck(data, String.format(Locale.getDefault(), "at line %d ", Thread.currentThread().getStackTrace()[2].getLineNumber()));
        if (text == null)
            SEARCH_STATUS = MainActivity.SEARCH_FAILED;
        else {
            ee.setEEpromPage(10, data);
            map.put("Page0a", text.toString());
            gRETVALUE |= MainActivity.PAGE_0a_OK;
        }
        finished = true;
        notify();
    }

    /**
     * Stores page 9 when valid and then requests page 10 even if this read failed; a bad page only
     * leaves PAGE_09_OK unset and marks SEARCH_FAILED.
     */
    private synchronized void handleEEpromPage09(byte[] data) {
        btObj.setHandler(null, -1);
        StringBuilder text = dataCheck(data, String.format(Locale.getDefault(), "at line %d ", Thread.currentThread().getStackTrace()[2].getLineNumber()));
        if (text == null)
            SEARCH_STATUS = MainActivity.SEARCH_FAILED;
        else {
            ee.setEEpromPage(9, data);
            map.put("Page09", text.toString());
            gRETVALUE |= MainActivity.PAGE_09_OK;
        }

        // The next state is registered before its command is written, so a reply that comes back
        // at once is already routed to handleEEpromPage0a.
        btObj.setHandler(commHandler, state_R0a20);
        btObj.write("R0a20\n");
    }

    /**
     * Page 8 step, same pattern; it always goes on to request page 9.
     */
    private synchronized void handleEEpromPage08(byte[] data) {
        btObj.setHandler(null, -1);
        StringBuilder text = dataCheck(data, String.format(Locale.getDefault(), "at line %d ", Thread.currentThread().getStackTrace()[2].getLineNumber()));
        if (text == null)
            SEARCH_STATUS = MainActivity.SEARCH_FAILED;
        else {
            ee.setEEpromPage(8, data);
            map.put("Page08", text.toString());
            gRETVALUE |= MainActivity.PAGE_08_OK;
        }

        btObj.setHandler(commHandler, state_R0920);
        btObj.write("R0920\n");
    }

    /**
     * Page 4 is followed by page 8, so pages 5 to 7 are never requested.
     */
    private synchronized void handleEEpromPage04(byte[] data) {
        btObj.setHandler(null, -1);
        StringBuilder text = dataCheck(data, String.format(Locale.getDefault(), "at line %d ", Thread.currentThread().getStackTrace()[2].getLineNumber()));
        if (text == null)
            SEARCH_STATUS = MainActivity.SEARCH_FAILED;
        else {
            ee.setEEpromPage(4, data);
            map.put("Page04", text.toString());
            gRETVALUE |= MainActivity.PAGE_04_OK;
        }

        btObj.setHandler(commHandler, state_R0820);
        btObj.write("R0820\n");
    }

    private synchronized void handleEEpromPage03(byte[] data) {
        btObj.setHandler(null, -1);
        StringBuilder text = dataCheck(data, String.format(Locale.getDefault(), "at line %d ", Thread.currentThread().getStackTrace()[2].getLineNumber()));
        if (text == null)
            SEARCH_STATUS = MainActivity.SEARCH_FAILED;
        else {
            ee.setEEpromPage(3, data);
            map.put("Page03", text.toString());
            gRETVALUE |= MainActivity.PAGE_03_OK;
        }

        btObj.setHandler(commHandler, state_R0440);
        btObj.write("R0440\n");
    }

    private synchronized void handleEEpromPage02(byte[] data) {
        btObj.setHandler(null, -1);
        StringBuilder text = dataCheck(data, String.format(Locale.getDefault(), "at line %d ", Thread.currentThread().getStackTrace()[2].getLineNumber()));
        if (text == null)
            SEARCH_STATUS = MainActivity.SEARCH_FAILED;
        else {
            ee.setEEpromPage(2, data);
            map.put("Page02", text.toString());
            gRETVALUE |= MainActivity.PAGE_02_OK;
        }

        btObj.setHandler(commHandler, state_R0340);
        btObj.write("R0340\n");
    }

    /**
     * Page 1 step; it always goes on to request page 2.
     */
    private synchronized void handleEEpromPage01(byte[] data) {
        btObj.setHandler(null, -1);
        StringBuilder text = dataCheck(data, String.format(Locale.getDefault(), "at line %d ", Thread.currentThread().getStackTrace()[2].getLineNumber()));
        if (text == null)
            SEARCH_STATUS = MainActivity.SEARCH_FAILED;
        else {
            ee.setEEpromPage(1, data);
            map.put("Page01", text.toString());
            gRETVALUE |= MainActivity.PAGE_01_OK;
        }

        btObj.setHandler(commHandler, state_R0240);
        btObj.write("R0240\n");
    }

    /**
     * First page after the version check; unlike dataCheck it accepts only a 64-byte reply, so a
     * 32-byte reply fails here.
     */
    private synchronized void handleEEpromPage00(byte[] data) {
        btObj.setHandler(null, -1);
        if (data == null) {
            logMsg(String.format(Locale.getDefault(), "text is NULL at line %d ", Thread.currentThread().getStackTrace()[2].getLineNumber()));
            SEARCH_STATUS = MainActivity.SEARCH_FAILED;
        } else {
            StringBuilder text = Hex.buildPrintable(data);
            if (data.length != 64) {
                SEARCH_STATUS = MainActivity.SEARCH_FAILED;
                logMsg(String.format(Locale.getDefault(), "%-12s: %s <<%s>> (%d)  at line %d ", "ERROR", "wrong length",
                        text.toString(), data.length, Thread.currentThread().getStackTrace()[2].getLineNumber()));
            } else {
                ee.setEEpromPage(0, data);
                map.put("Page00", text.toString());
                gRETVALUE |= MainActivity.PAGE_00_OK;
            }
        }

        // Continues with page 1 whether or not page 0 was stored.
        btObj.setHandler(commHandler, state_R0140);
        btObj.write("R0140\n");
    }

    /**
     * Records the version reply and decides whether the page reads start: they do only when the
     * header set PROG_OK and no earlier step failed, otherwise the chain ends here and wakes
     * run().
     */
    private synchronized void handleVersion(byte[] data) {
        btObj.setHandler(null, -1);
        if (data == null) {
            logMsg(String.format(Locale.getDefault(), "text is NULL at line %d ", Thread.currentThread().getStackTrace()[2].getLineNumber()));
            gRETVALUE &= ~MainActivity.VERS_OK;
            SEARCH_STATUS = MainActivity.SEARCH_FAILED;
        } else {
            // Any non-null reply counts, whatever its length; the bytes are decoded with the
            // platform's default charset.
            String text = new String(data);
            map.put("Version", text);
            gRETVALUE |= MainActivity.VERS_OK;
        }

        // only a programmed board gets its pages read
        if ((gRETVALUE & MainActivity.PROG_OK) != 0 && SEARCH_STATUS != MainActivity.SEARCH_FAILED) {
            btObj.setHandler(commHandler, state_R0040);
            btObj.write("R0040\n");
        } else {
            btObj.setHandler(null, -1);
            finished = true;
            notify();
        }
    }

    /**
     * First reply in the chain, for R0F40. A 64-byte header is stored as page 15 and sets
     * PAGE_0f_OK; a null or wrong-length reply marks SEARCH_FAILED and leaves both PAGE_0f_OK and
     * PROG_OK unset.
     */
    private synchronized void handleEEpromInitialized(byte[] data) {
        btObj.setHandler(null, -1);
        String sig;
        if (data == null) {
            SEARCH_STATUS = MainActivity.SEARCH_FAILED;
            logMsg(String.format(Locale.getDefault(), "%-12s: <<%s>>  at line %d ", "ERROR", "text is null", Thread.currentThread().getStackTrace()[2].getLineNumber()));
        } else if (data.length != 64) {
            SEARCH_STATUS = MainActivity.SEARCH_FAILED;
            StringBuilder text = Hex.buildPrintable(data);
            logMsg(String.format(Locale.getDefault(), "%-12s: %s <<%s>> (%d)  at line %d ", "ERROR", "missing length",
                    text.toString(), data.length, Thread.currentThread().getStackTrace()[2].getLineNumber()));
        } else {
            gRETVALUE |= MainActivity.PAGE_0f_OK;
            ee.setEEpromPage(15, data);
            // The last 16 bytes of the header form the signature; for example, a header whose tail
            // prints exactly as PROGRAMMED sets PROG_OK.
            StringBuilder id = Hex.buildPrintable(Arrays.copyOfRange(data, 48, 64));
            sig = id.toString();
            if (!sig.equals(PROGRAMMED)) {
                // A signature mismatch does not change SEARCH_STATUS, but without PROG_OK the
                // version handler ends the chain before any page is read.
                gRETVALUE &= ~MainActivity.PROG_OK;
                logMsg(String.format(Locale.getDefault(), "%-12s: signature <<%s>> at line %d ", "ERROR", sig, Thread.currentThread().getStackTrace()[2].getLineNumber()));
            } else {
                gRETVALUE |= MainActivity.PROG_OK;
                // The board id is the 8 bytes at 40 to 47, decoded as a string without the
                // printable filtering used for the signature.
                sig = new String(Arrays.copyOfRange(data, 40, 48));
                map.put("BoardId", sig);
            }
        }

        // VERSION is sent even after a failed header read; handleVersion then stops the chain
        // because PROG_OK is not set.
        btObj.setHandler(commHandler, state_VERS);
        btObj.write("VERSION\n");
    }

    /**
     * Starts the chain and blocks this thread until it ends; the results are then read under the
     * same lock the handlers use.
     */
    public void run() {
        try {
            btObj.setHandler(commHandler, state_R0f40);
            btObj.write("R0F40\n");
            synchronized (this) {
                // Woken by the notify() at the end of the chain; wait() releases the lock so the
                // synchronized handlers can run meanwhile. A chain that ended before this point
                // has set finished, and a wakeup before the end waits again.
                while (!finished) wait();
                // what is state, arg1 the success bits, arg2 the search status and obj the map;
                // the map object itself is passed, not a copy.
                handler.obtainMessage(state, gRETVALUE, SEARCH_STATUS, map).sendToTarget();
            }
        } catch (InterruptedException e) {
            logMsg(String.format(Locale.getDefault(), "waiting failure at line %d ", Thread.currentThread().getStackTrace()[2].getLineNumber()));
        }
    }

    /**
     * Logs at error level, and only when MainActivity.DEBUG_OPT is set.
     */
    private void logMsg(String msg) {
        if (MainActivity.DEBUG_OPT)
            Log.e(this.getClass().getCanonicalName(), msg);
    }
}
