// Stand-in for the Java-to-Windows-COM bridge (no Windows COM on these machines): works in-process.
package com.jniwrapper;

public class Int32 {
    private long value;

    public Int32(long value) { this.value = value; }

    public long getValue() { return value; }

    public void setValue(long value) { this.value = value; }
}
