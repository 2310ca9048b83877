// Stand-in for the Java-to-Windows-COM bridge (no Windows COM on these machines): works in-process.
package com.jniwrapper.win32.com.types;

public class RegCls {
    private final long value;

    public RegCls(long value) { this.value = value; }
}
