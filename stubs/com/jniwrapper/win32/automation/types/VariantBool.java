// Stand-in for the Java-to-Windows-COM bridge (no Windows COM on these machines): works in-process.
package com.jniwrapper.win32.automation.types;

public class VariantBool {
    private boolean value;

    public void setBooleanValue(boolean value) { this.value = value; }
}
