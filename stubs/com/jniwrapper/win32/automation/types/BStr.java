// Stand-in for the Java-to-Windows-COM bridge (no Windows COM on these machines): works in-process.
package com.jniwrapper.win32.automation.types;

public class BStr {
    private final String value;

    public BStr(String value) { this.value = value; }

    public String getValue() { return value; }
}
