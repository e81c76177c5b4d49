/*
 * Runs on its own thread, reading bytes from an input stream and cutting them into lines. Each
 * line is posted as a byte array to the handler given by setHandler. '\r' is ignored, and '\n'
 * ends a line. Empty lines, lines starting with "AT" and lines over 1024 bytes are dropped. The
 * thread ends at end of stream or on any read failure.
 */
package com.ixnetro;

import android.os.Handler;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class BTReader extends Thread {

    private final Reader rdr;
    private final Lock lock;
    private Handler carHandler;
    /**
     * Message code for posted lines; -1 until setHandler is called.
     */
    private int handlerState;

    public BTReader(InputStream is) {

        // ISO-8859-1 gives one char per byte, so (byte) ch below is the byte that came.
        rdr = new InputStreamReader(is, StandardCharsets.ISO_8859_1);
        carHandler = null;
        handlerState = -1;
        lock = new ReentrantLock();
    }

    /**
     * Handler and state change together under the lock, so run never posts with a new handler and
     * an old state.
     */
    public void setHandler(Handler h, int state) {
        lock.lock();
        carHandler = h;
        handlerState = state;
        lock.unlock();
    }

    public void run() {
        int ch;
        int count ;

        //noinspection InfiniteLoopStatement
        lines:
        for (;;) {

            byte[] buff = new byte[1024];
            count = 0;
            boolean overflow = false;

            try {
                for (; ; ) {
                    ch = rdr.read();

                    if (ch == -1) {
                        logMsg("end of stream");
                        return;
                    }
                    if (ch == '\r')
                        continue;
                    if (ch == '\n') {
                        // empty lines, AT command echoes and over-long lines are dropped
                        if (count == 0 || overflow)
                            continue lines;
                        // The buffer is fresh and zeroed for each line, so a one-byte line "A" has
                        // buff[1] == 0 and is still posted.
                        if ((buff[0] == 'A') && (buff[1] == 'T'))
                            continue lines;

                        break;
                    }

                    // Bytes past 1024 are discarded, but reading goes on to the '\n', and then the
                    // whole line is dropped.
                    if (count >= buff.length) {
                        overflow = true;
                        continue;
                    }

                    buff[count++] = (byte) ch;
                }
            } catch (Exception e) {
                // A failed read means the link is closed or lost: the thread ends.
                return;

            }

            byte[] msgBuff = new byte[count];
            System.arraycopy(buff, 0, msgBuff, 0, count);
            lock.lock();
            if (carHandler != null) {
                // what = handlerState, arg1 = line length, obj = a copy sized exactly to the line.
                carHandler.obtainMessage(handlerState, count, -1, msgBuff).sendToTarget();
            }
            lock.unlock();
            logMsg(new String(msgBuff));
        }
    }

    private void logMsg(String str) {
        if (MainActivity.DEBUG_OPT)
            Log.e(getClass().getCanonicalName(), str);
    }


}
