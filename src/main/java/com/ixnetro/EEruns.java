/*
 * Lazy singleton holding one 64-byte page; getInstance creates the instance and its buffer
 * together under the class lock, and GetPage returns that shared buffer itself.
 */
package com.ixnetro;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class EEruns {
    private static final int ASCII_ENCODED_PAGESIZE = 64;
    private static EEruns singleInstance;
    private static byte[] page;

    private EEruns() {
        if (singleInstance != null)
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
    }

    public static synchronized EEruns getInstance() {
        if (singleInstance == null) {
            singleInstance = new EEruns();
            page = new byte[ASCII_ENCODED_PAGESIZE];
         }
        return singleInstance;
    }

    // Copies the first 64 bytes of data into the page; data shorter than 64 bytes makes arraycopy
    // throw.
    public void SetRuns(byte[] data) {
        System.arraycopy(data, 0, page, 0, ASCII_ENCODED_PAGESIZE);
    }

    public byte[] GetPage() {
        return page;
    }
}
