// Stand-in for the Java-to-Windows-COM bridge (no Windows COM on these machines): works in-process.
package com.jniwrapper;

public class UInt32 {
    private final long value;

    public UInt32(long value) { this.value = value; }

    public long getValue() { return value; }
}
