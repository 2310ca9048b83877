// Stand-in for the Java-to-Windows-COM bridge (no Windows COM on these machines): works in-process.
package com.jniwrapper.win32.automation;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** One thread that runs the COM calls handed to it. */
public class OleMessageLoop {
    private final ExecutorService thread = Executors.newSingleThreadExecutor(task -> {
        Thread loop = new Thread(task, "OleMessageLoop");
        loop.setDaemon(true);
        return loop;
    });

    public void doInvokeAndWait(Runnable task) throws Exception {
        thread.submit(task).get();
    }

    public Object bindObject(Object object) { return object; }
}
