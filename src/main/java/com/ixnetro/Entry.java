/*
 * Holds a provider name and an apn string, set once in the constructor and read back through
 * accessors.
 */
package com.ixnetro;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class Entry {
    private String provider;
    private String apn;

    public Entry(String provider, String apn ) {
        this.provider = provider;
        this.apn = apn;
    }

    public String provider() {
        return provider;
    }

    public String apn() {
        return apn;
    }
}
