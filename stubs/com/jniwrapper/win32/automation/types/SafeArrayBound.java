// Stand-in for the Java-to-Windows-COM bridge (no Windows COM on these machines): works in-process.
package com.jniwrapper.win32.automation.types;

public class SafeArrayBound {
    private final int count;

    public SafeArrayBound(int count) { this.count = count; }

    public int getCount() { return count; }
}
