// Stand-in for the Java-to-Windows-COM bridge (no Windows COM on these machines): works in-process.
package com.jniwrapper.win32.com;

import com.jniwrapper.win32.automation.OleMessageLoop;

public class DispatchComServerFactory {
    private static final OleMessageLoop MESSAGE_LOOP = new OleMessageLoop();

    public static OleMessageLoop getOleMessageLoop() { return MESSAGE_LOOP; }
}
