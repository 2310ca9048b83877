// Stand-in for the Java-to-Windows-COM bridge (no Windows COM on these machines): works in-process.
package com.jniwrapper.win32.automation.types;

/** A string or an int. */
public class Variant {
    private final Object value;

    public Variant(String value) { this.value = value; }

    public Variant(int value) { this.value = value; }

    public BStr getBstrVal() { return new BStr((String) value); }

    public String toString() { return String.valueOf(value); }
}
