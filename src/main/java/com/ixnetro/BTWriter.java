/*
 * Writes whole byte arrays to an output stream and logs each write. A null stream or an
 * IOException is only logged, and the caller gets no error.
 */
package com.ixnetro;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

class BTWriter {
    private final OutputStream os;

    BTWriter(OutputStream os) {
        this.os = os;
    }

    public void write_buf(byte[] bytes) {
        try {
            if (os == null) {
                logMsg("output stream is Null");
                return;
            }

            os.write(bytes, 0, bytes.length);
            logMsg(String.format(Locale.getDefault(), "WRITE <%s> (%d)", new String(bytes), bytes.length));

        } catch (IOException e) {
            logMsg(e.getMessage());
        }
    }

    private void logMsg(String str) {
        if (MainActivity.DEBUG_OPT)
            Log.e(getClass().getCanonicalName(), str);
    }
}
