// Stand-in for the Java-to-Windows-COM bridge (no Windows COM on these machines): works in-process.
package com.jniwrapper.win32.com;

public class ComException extends RuntimeException {
    public ComException(String message) { super(message); }
}
