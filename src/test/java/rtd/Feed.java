package rtd;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.eclipse.jetty.server.Server;

import datafeed.FeedServer;

/** The feed stand-in on a port of this machine, and the program pointed at it as the README runs it. */
class Feed {

    /**
     * Binding port 0 lets the system choose the port. The socket closes before the port is
     * returned, so the feed can bind it.
     */
    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    static Server start(int port) throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("rtd.ssl", "0");
        System.setProperty("rtd.token", "test-token");
        return FeedServer.start(port, Paths.get("stubs/quotes.csv"));
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 checks 200 ms apart, about 20 seconds, and then the assert fails if the
        // condition still doesn't hold.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(200);
        assertTrue(condition.getAsBoolean());
    }
}
